// Stand-in for the QQ open SDK (com.tencent.tauth), which can't be had here: it records each share
// it is handed and reports it sent through the listener. Only the members the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/** The shares handed to the stand-in, in order. */
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Bundle share = new Bundle(params);
		share.putString("appId", appId);
		synchronized (SHARED) {
			SHARED.add(share);
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Called at once with ret 0, while the QQ SDK reports the outcome later, once QQ returns.
		listener.onComplete(response);
	}
}

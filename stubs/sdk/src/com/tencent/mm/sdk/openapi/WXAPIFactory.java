// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which can't be had here: the API it
// makes records each request it is sent once the app is registered, and reports it sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** The requests sent through the stand-in, in order. */
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = appId.equals(id);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!registered) {
					return false;
				}
				synchronized (SENT) {
					// Only recorded here; the WeChat SDK hands the request to the WeChat app.
					SENT.add(req);
				}
				return true;
			}
		};
	}
}

// Stand-in for the Yixin SDK (im.yixin.sdk), which can't be had here: the API it makes records
// each request it is sent once the app is registered, and reports it sent.
package im.yixin.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class YXAPIFactory {

	/** The requests sent through the stand-in, in order. */
	public static final List<SendMessageToYX.Req> SENT = new ArrayList<SendMessageToYX.Req>();

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				registered = appId != null && appId.length() > 0;
				return registered;
			}

			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				if (!registered) {
					return false;
				}
				synchronized (SENT) {
					SENT.add(req);
				}
				return true;
			}
		};
	}
}

// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import com.google.gson.JsonObject;

/** The app manager: update checks and share content. */
public class UpdateEndpoints {
	static {
		// the newest version of the app the request names, if it is newer than CurrentVersion
		ReplacementServer.register("AppManagerBP.svc/CheckUpdateApp", false, new Endpoint() {
			public String handle(Call c) throws Exception {
				JsonObject app = ReplacementServer.store().app(c.body.get("AppId").getAsString());
				JsonObject r = new JsonObject();
				if (app == null || app.get("VersionCode").getAsInt() <= c.body.get("CurrentVersion").getAsInt()) {
					r.addProperty("IsSuccess", false);
					r.addProperty("Message", "已是最新版本");
					return r.toString();
				}
				String name = app.get("Package").getAsString();
				r.addProperty("IsSuccess", true);
				r.addProperty("NewVersion", app.get("NewVersion").getAsString());
				r.addProperty("Description", app.get("Description").getAsString());
				r.addProperty("DownLoadUrl", c.base + "files/" + name);
				r.addProperty("PackageSize", ReplacementServer.data(name).length);
				return r.toString();
			}
		});
		// the share content of the session's app
		ReplacementServer.register("AppManagerBP.svc/GetAppShareContentInfos", false, new Endpoint() {
			public String handle(Call c) throws Exception {
				JsonObject app = ReplacementServer.store().seed().getAsJsonArray("Apps").get(0).getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("ShareContent", app.get("ShareContent").getAsString());
				r.addProperty("ShareUrl", c.base + "files/" + app.get("Package").getAsString());
				return r.toString();
			}
		});
	}

	public static void init() {
	}
}

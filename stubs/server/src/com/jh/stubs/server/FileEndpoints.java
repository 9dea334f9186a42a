// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.util.Base64;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** File server calls (uploads; downloads are plain GETs served by ReplacementServer). */
public class FileEndpoints {
	static {
		ReplacementServer.register("FileSV.svc/UploadFile", true, new Endpoint() {
			public String handle(Call c) {
				JsonObject f = c.body.getAsJsonObject("FileDTO");
				Store s = ReplacementServer.store();
				String url = c.query.get("fileUrl");
				if (url == null)
					url = "Upload/" + UUID.randomUUID() + "/" + f.get("UploadFileName").getAsString();
				else if (s.file(url) == null)
					throw new ReplacementServer.HttpError(400, "unknown fileUrl " + url);
				s.writeFile(url, f.get("StartPosition").getAsLong(),
						Base64.getMimeDecoder().decode(f.get("FileDataFromPhone").getAsString()));
				return new Gson().toJson(url);
			}
		});
	}

	/** Loads the class so that its endpoints are registered. */
	public static void init() {
	}
}

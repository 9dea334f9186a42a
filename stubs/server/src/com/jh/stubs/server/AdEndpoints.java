// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The ad service stand-in: the ads of seed.json by product type (0 start page, 1 hot-spot slide,
 * 2 article text), and the browse and click reports, each recorded and paid in gold to the
 * session's account.
 */
public class AdEndpoints {
	/** The reports received: {ADId, UserId, ActivateType, ProductType, …} with the gold paid. */
	public static final List<JsonObject> REPORTS = new ArrayList<JsonObject>();

	static JsonArray ads() throws IOException {
		return ReplacementServer.store().seed().getAsJsonArray("Ads");
	}

	static JsonObject ad(String id) throws IOException {
		for (JsonElement e : ads())
			if (e.getAsJsonObject().get("ADId").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	static {
		ReplacementServer.register("AdvertisementSV.svc/GetLoadingAdvertisement", true, new Endpoint() {
			public String handle(Call c) throws IOException {
				int type = c.body.getAsJsonObject("dto").get("ProductType").getAsInt();
				JsonArray list = new JsonArray();
				for (JsonElement e : ads()) {
					JsonObject ad = e.getAsJsonObject();
					if (ad.get("ProductType").getAsInt() != type)
						continue;
					JsonObject item = new JsonObject();
					item.add("ADId", ad.get("ADId"));
					String image = ad.get("ImageUrl").getAsString();
					item.addProperty("ImageUrl", image.isEmpty() ? "" : c.base + image);
					item.add("Content", ad.get("Content"));
					item.addProperty("URL", c.base + ad.get("URL").getAsString());
					list.add(item);
				}
				return list.toString();
			}
		});
		ReplacementServer.register("AdvertisementSV.svc/SubmitAdvertisement", true, new Endpoint() {
			public String handle(Call c) throws IOException {
				long total = 0;
				JsonArray done = new JsonArray();
				for (JsonElement e : c.body.getAsJsonArray("dtos")) {
					JsonObject report = e.getAsJsonObject();
					JsonObject ad = ad(report.get("ADId").getAsString());
					long gold = ad == null ? 0 : ad.get("Gold").getAsLong();
					report.addProperty("GoldPaid", gold);
					synchronized (ReplacementServer.store()) {
						REPORTS.add(report);
						if (gold > 0) {
							GoldEndpoints.Gold g = GoldEndpoints.gold(c.session.account);
							g.balance += gold;
							g.totalIncome += gold;
							g.record(report.get("ActivateType").getAsInt() == 0 ? "浏览广告" : "点击广告", gold);
						}
					}
					System.out.println("[ad report] " + report);
					total += gold;
					done.add(ad != null);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("GoldNum", total);
				reply.add("IsSucess", done);
				return reply.toString();
			}
		});
	}

	public static void init() {
	}
}

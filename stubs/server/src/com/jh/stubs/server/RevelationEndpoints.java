// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Disclosures (RevelationSV.svc): what a user sends to the newsroom, kept under the client's own
 * Id, and the newsroom's replies (IsUserSend false), listed by time both ways, oldest first. The
 * user's first disclosure gets the newsroom's acknowledgement of seed.json's RevelationReply, also
 * pushed to the user; newsroomReply adds others.
 */
public class RevelationEndpoints {
	static Store store() {
		return ReplacementServer.store();
	}

	/** The user's disclosures and replies, oldest first. */
	static List<JsonObject> list(NewsEndpoints.State s, Store.Account a) {
		List<JsonObject> list = s.revelations.get(a.id);
		if (list == null)
			s.revelations.put(a.id, list = new ArrayList<JsonObject>());
		return list;
	}

	public static long time(JsonObject item) {
		String d = item.get("CreateDate").getAsString();
		return Long.parseLong(d.substring(d.indexOf('(') + 1, d.indexOf(')')));
	}

	static JsonObject item(String id, String senderId, String senderName, String icon, int status, String content, long time,
			boolean userSent, long size) {
		return NewsEndpoints.obj("Id", id, "SenderId", senderId, "SenderName", senderName, "HeadIconUrl", icon, "Status", status,
				"Content", content, "CreateDate", NewsEndpoints.date(time), "IsUserSend", userSent, "Size", size);
	}

	/** Adds a reply of the newsroom to the user's disclosures and pushes it to the user; returns it. */
	public static JsonObject newsroomReply(Store.Account a, String text) throws IOException {
		synchronized (store()) {
			NewsEndpoints.State s = NewsEndpoints.state();
			JsonObject r = item(UUID.randomUUID().toString(), NewsEndpoints.ZERO, s.paperName + "新闻热线", "", 0, text, s.now(), false, 0);
			list(s, a).add(r);
			store().push(a.id, "BUSI_MSG", NewsEndpoints.obj("Code", "Revelation", "Id", r.get("Id"), "Content", text));
			return r;
		}
	}

	static String sent(JsonObject item) {
		return NewsEndpoints.obj("IsSuccess", true, "Message", "发送成功",
				"Data", NewsEndpoints.obj("Id", item.get("Id"), "CreateDate", item.get("CreateDate"))).toString();
	}

	static {
		// Content: the text, the address, or the uploaded file's URL; Status 0 text, 1 picture, 2 audio, 3 video, 4 location
		NewsEndpoints.on("RevelationSV.svc/SendRevelation", (c, s) -> {
			Store.Account a = c.session.account;
			String id = NewsEndpoints.text(c.body, "Id"), content = NewsEndpoints.text(c.body, "Content");
			if (content == null || content.isEmpty())
				return NewsEndpoints.reply(false, "内容不能为空");
			List<JsonObject> list = list(s, a);
			boolean first = true;
			for (JsonObject o : list) {
				if (id != null && o.get("Id").getAsString().equalsIgnoreCase(id))
					return sent(o);
				first &= !o.get("IsUserSend").getAsBoolean();
			}
			JsonObject u = NewsEndpoints.user(s, a);
			String name = NewsEndpoints.text(c.body, "SenderName");
			JsonObject item = item(id == null || id.isEmpty() ? UUID.randomUUID().toString() : id, a.id,
					name == null || name.isEmpty() ? u.get("UserName").getAsString() : name, u.get("Photo").getAsString(),
					NewsEndpoints.number(c.body, 0, "Status"), content, s.now(), true, NewsEndpoints.number(c.body, 0, "Size"));
			list.add(item);
			if (first)
				newsroomReply(a, NewsEndpoints.data().get("RevelationReply").getAsString());
			return sent(item);
		});
		// count items newer (newold 0) or older (newold 1) than datetime, or the newest; oldest first
		NewsEndpoints.on("RevelationSV.svc/QueryRevelations", (c, s) -> {
			List<JsonObject> newestFirst = new ArrayList<JsonObject>(list(s, c.session.account));
			Collections.reverse(newestFirst);
			List<JsonObject> page = new ArrayList<JsonObject>(NewsEndpoints.page(newestFirst, RevelationEndpoints::time,
					NewsEndpoints.time(c.body, "datetime"), NewsEndpoints.number(c.body, 1, "newold") != 0,
					NewsEndpoints.number(c.body, 20, "count")));
			Collections.reverse(page);
			JsonArray data = new JsonArray();
			for (JsonObject o : page)
				data.add(o);
			return NewsEndpoints.obj("IsSuccess", true, "Data", data).toString();
		});
		NewsEndpoints.on("RevelationSV.svc/DeleteRevelations", (c, s) -> {
			JsonElement ids = NewsEndpoints.find(c.body, "RevelationIds");
			int n = 0;
			if (ids != null && ids.isJsonArray())
				for (JsonElement id : ids.getAsJsonArray())
					for (Iterator<JsonObject> i = list(s, c.session.account).iterator(); i.hasNext();)
						if (i.next().get("Id").getAsString().equalsIgnoreCase(id.getAsString())) {
							i.remove();
							n++;
						}
			return n > 0 ? NewsEndpoints.reply(true, "删除成功") : NewsEndpoints.reply(false, "爆料不存在");
		});
		NewsEndpoints.on("RevelationSV.svc/DeleteAllRevelations", (c, s) -> {
			list(s, c.session.account).clear();
			return NewsEndpoints.reply(true, "删除成功");
		});
		NewsEndpoints.on("RevelationSV.svc/GetAutoContentByAppId", (c, s) -> {
			return NewsEndpoints.obj("IsSuccess", true, "Data", NewsEndpoints.data().get("RevelationHint")).toString();
		});
	}

	public static void init() {
	}
}

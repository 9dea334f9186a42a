// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** In-memory state of the server. */
public class Store {
	public static class Account {
		public String id, account, password, name;
		public boolean anonymous;
	}

	public static class Session {
		public String id;
		public Account account;
		/** When the session last made a call (ms); QueryOnlineNumber counts the recent ones. */
		public volatile long seen;
	}

	public final Map<String, Account> accountsByName = new ConcurrentHashMap<String, Account>();
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Uploaded files by server path; use the synchronized methods below. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Integer> pieces = new HashMap<String, Integer>();
	/** Behaviour records the app reported (RecordUserLogin), decoded. */
	public final List<JsonObject> records = new ArrayList<JsonObject>();
	/** Mails and SMS the server sent, as "to: text"; also printed on the console. */
	public final List<String> outbox = new ArrayList<String>();
	/** Pushes waiting for the message port, by user id: {msgtype, json}. */
	final Map<String, List<String[]>> pushes = new HashMap<String, List<String[]>>();
	/** How many times each service key was called. */
	public final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();
	/** Feedback the app submitted. */
	public final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	/** Gold accounts, dynamics, withdrawals and recharges (GoldEndpoints). */
	public final GoldEndpoints.State gold = new GoldEndpoints.State();
	/** The paper, its columns and articles, praises, favourites, comments, user info, disclosures (NewsEndpoints). */
	public NewsEndpoints.State news = new NewsEndpoints.State();
	/** The seeded data: stubs/server/data/seed.json. */
	JsonObject seed;

	public synchronized void reset() {
		accountsByName.clear();
		sessions.clear();
		files.clear();
		pieces.clear();
		feedbacks.clear();
		records.clear();
		calls.clear();
		outbox.clear();
		pushes.clear();
		gold.clear();
		news = new NewsEndpoints.State();
		seed = null;
	}

	/** The seed data, read from the data folder on first use. */
	public synchronized JsonObject seed() throws IOException {
		if (seed == null)
			seed = JsonParser.parseString(new String(ReplacementServer.data("seed.json"), "UTF-8")).getAsJsonObject();
		return seed;
	}

	/** The seeded app with this id, or null. */
	public synchronized JsonObject app(String appId) throws IOException {
		for (JsonElement a : seed().getAsJsonArray("Apps"))
			if (a.getAsJsonObject().get("AppId").getAsString().equals(appId))
				return a.getAsJsonObject();
		return null;
	}

	public synchronized Account addAccount(String account, String password, boolean anonymous) {
		Account a = new Account();
		a.id = UUID.randomUUID().toString();
		a.account = a.name = account;
		a.password = password;
		a.anonymous = anonymous;
		accountsByName.put(account, a);
		return a;
	}

	public synchronized Session newSession(Account a) {
		Session s = new Session();
		s.id = UUID.randomUUID().toString();
		s.account = a;
		sessions.put(s.id, s);
		return s;
	}

	public synchronized void dropSession(String id) {
		sessions.remove(id);
	}

	synchronized void count(String key) {
		calls.put(key, calls(key) + 1);
	}

	public int calls(String key) {
		Integer n = calls.get(key);
		return n == null ? 0 : n;
	}

	/** Ends every session of the account: it logged in elsewhere. */
	public synchronized void dropSessionsOf(Account a) {
		for (Session s : new ArrayList<Session>(sessions.values()))
			if (s.account == a)
				sessions.remove(s.id);
	}

	public synchronized Account accountById(String id) {
		for (Account a : accountsByName.values())
			if (a.id.equals(id))
				return a;
		return null;
	}

	/** Sends a mail or SMS: the console shows it. */
	public synchronized void send(String to, String text) {
		outbox.add(to + ": " + text);
		System.out.println("[mail/sms to " + to + "] " + text);
	}

	/** Queues a push for the user's message-centre client. */
	public synchronized void push(String userId, String msgType, JsonObject message) {
		List<String[]> list = pushes.get(userId);
		if (list == null)
			pushes.put(userId, list = new ArrayList<String[]>());
		list.add(new String[] { msgType, message.toString() });
	}

	/** Takes the pushes waiting for the user. */
	synchronized List<String[]> takePushes(String userId) {
		List<String[]> list = pushes.remove(userId);
		return list == null ? new ArrayList<String[]>() : list;
	}

	public synchronized String loginReply(Session s) {
		JsonObject c = new JsonObject();
		c.addProperty("UserId", s.account.id);
		c.addProperty("UserName", s.account.account);
		c.addProperty("SessionId", s.id);
		JsonObject o = new JsonObject();
		o.addProperty("IsSuccess", true);
		o.addProperty("Message", "登录成功");
		o.addProperty("StatusCode", "0");
		o.addProperty("UserId", s.account.id);
		o.add("ContextDTO", c);
		return o.toString();
	}

	/** Writes a piece at pos, growing the file as needed, and counts the piece. */
	public synchronized void writeFile(String path, long pos, byte[] data) {
		byte[] f = files.get(path);
		if (f == null) f = new byte[0];
		int end = (int) pos + data.length;
		if (end > f.length) {
			byte[] g = new byte[end];
			System.arraycopy(f, 0, g, 0, f.length);
			f = g;
		}
		System.arraycopy(data, 0, f, (int) pos, data.length);
		files.put(path, f);
		pieces.put(path, piecesReceived(path) + 1);
	}

	/** The bytes held for a server path, or null. */
	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public synchronized int piecesReceived(String path) {
		Integer n = pieces.get(path);
		return n == null ? 0 : n;
	}
}

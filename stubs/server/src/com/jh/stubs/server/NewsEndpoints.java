// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToLongFunction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The news service (AppNews2SV.svc, and STNewsSV.svc's QueryRecommand): one paper with its columns
 * and articles from the "News" key of seed.json, paged by time, with column edits, hot spots, the
 * article page, search and sharing; praises, favourites and comments per user; user info with the
 * weather, the photo and the paper order. Each call acts on the session's account. saveNews and
 * savePart (also NewsOperatorSV.svc/SaveNews and SavePart, e.g. with curl) change articles and
 * columns as the newsroom would.
 */
public class NewsEndpoints {
	/** The id that marks "no news" in a hot spot. */
	public static final String ZERO = "00000000-0000-0000-0000-000000000000";
	static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public static class Part {
		public String id, name;
		public int order, orderStatus;
		/** 0 for a seeded column; else when it was last edited. */
		public long modified;
		public boolean deleted;
	}

	public static class Article {
		public String id, partId, title, photo;
		/** Paragraphs, one a line. */
		public String text;
		/** {UserId, UserName, OrgId} of seed.json's Authors. */
		public JsonObject author;
		public long created, modified;
		public int onTop, views;
		public boolean hot, deleted;
	}

	public static class Comment {
		/** rootId: the comment a reply belongs to; null for a comment on the article. */
		public String id, newsId, rootId, userId, content, location;
		public long time;
		public boolean deleted;
	}

	/** All news state; held by the Store, guarded by its lock, seeded on first use. */
	public static class State {
		public String paperId, paperName;
		public final List<Part> parts = new ArrayList<Part>();
		public final Map<String, Article> articles = new LinkedHashMap<String, Article>();
		/** User ids by news id. */
		public final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();
		/** Favourite times by news id, by user id. */
		public final Map<String, Map<String, Long>> favourites = new HashMap<String, Map<String, Long>>();
		/** While set, the favourites query answers Result false, as a failed one. */
		public boolean favouritesFail;
		public final List<Comment> comments = new ArrayList<Comment>();
		/** Profile fields the user saved, by user id. */
		public final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
		/** The papers of ManagePaperOrder, by user id. */
		public final Map<String, JsonArray> papers = new HashMap<String, JsonArray>();
		/** Disclosures by user id, oldest first (RevelationEndpoints). */
		public final Map<String, List<JsonObject>> revelations = new HashMap<String, List<JsonObject>>();
		long clock;

		/** The current time, after every time given before: an edit is never in the same ms as a query. */
		long now() {
			return clock = Math.max(clock + 1, System.currentTimeMillis());
		}
	}

	/** A call on the news state, under the Store's lock. */
	interface Handler {
		String handle(Call c, State s) throws Exception;
	}

	static Store store() {
		return ReplacementServer.store();
	}

	static void on(String key, final Handler h) {
		ReplacementServer.register(key, true, new Endpoint() {
			public String handle(Call c) throws Exception {
				synchronized (store()) {
					return h.handle(c, state());
				}
			}
		});
	}

	static JsonObject data() throws IOException {
		return store().seed().getAsJsonObject("News");
	}

	/** The news state, seeded from seed.json if empty; call under the Store's lock. */
	public static State state() throws IOException {
		State s = store().news;
		if (s.paperId == null)
			seed(s, data());
		return s;
	}

	/** Each column's titles become articles an hour apart, back from Latest, with a text of two of its paragraphs. */
	static void seed(State s, JsonObject n) throws IOException {
		s.paperId = n.get("PaperId").getAsString();
		s.paperName = n.get("PaperName").getAsString();
		long latest = OffsetDateTime.parse(n.get("Latest").getAsString()).toInstant().toEpochMilli();
		JsonArray images = n.getAsJsonArray("Images"), authors = n.getAsJsonArray("Authors");
		for (int k = 0; k < n.getAsJsonArray("Parts").size(); k++) {
			JsonObject p = n.getAsJsonArray("Parts").get(k).getAsJsonObject();
			Part part = new Part();
			part.id = p.get("PartId").getAsString();
			part.name = p.get("PartName").getAsString();
			part.order = p.get("Order").getAsInt();
			part.orderStatus = p.get("OrderStatus").getAsInt();
			s.parts.add(part);
			JsonArray titles = p.getAsJsonArray("Titles"), texts = p.getAsJsonArray("Texts");
			for (int i = 0; i < titles.size(); i++) {
				Article a = new Article();
				a.id = UUID.nameUUIDFromBytes((part.id + "/" + i).getBytes("UTF-8")).toString();
				a.partId = part.id;
				a.title = titles.get(i).getAsString();
				a.text = texts.get(i % texts.size()).getAsString() + "\n" + texts.get((i + 1) % texts.size()).getAsString();
				a.photo = i % 3 == 0 ? images.get(i / 3 % images.size()).getAsString() : null;
				a.author = authors.get((i + k) % authors.size()).getAsJsonObject();
				a.created = a.modified = latest - i * HOUR - k * 10 * MINUTE;
				for (JsonElement h : n.getAsJsonArray("HotSpots"))
					a.hot |= k == 0 && h.getAsInt() == i;
				s.articles.put(a.id, a);
			}
		}
	}

	// ---- reading requests: keys are matched ignoring case, and the first of the names given that is present wins

	static JsonElement find(JsonObject o, String... keys) {
		if (o != null)
			for (String key : keys)
				for (Map.Entry<String, JsonElement> e : o.entrySet())
					if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull())
						return e.getValue();
		return null;
	}

	static String text(JsonObject o, String... keys) {
		JsonElement e = find(o, keys);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
	}

	static int number(JsonObject o, int otherwise, String... keys) {
		try {
			return find(o, keys).getAsInt();
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** A "/Date(ms)/" (or "/Date(ms+0800)/") value in ms, or null; dates after 2900 mean "from the newest". */
	static Long time(JsonObject o, String... keys) {
		String t = text(o, keys);
		if (t == null || !t.matches(".*\\(-?\\d+.*"))
			return null;
		long ms = Long.parseLong(t.replaceAll("^[^(]*\\((-?\\d+).*$", "$1"));
		return ms >= 29000000000000L ? null : ms;
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String reply(boolean ok, String message) {
		return UserEndpoints.reply(ok, message);
	}

	/** A JSON object of keys and values (strings, numbers, booleans, JSON or null). */
	static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.add((String) keysAndValues[i], keysAndValues[i + 1] instanceof JsonElement ? (JsonElement) keysAndValues[i + 1]
					: GSON.toJsonTree(keysAndValues[i + 1]));
		return o;
	}

	/** A value of a test hook's object: the given one (null for a JSON null), else the current one. */
	static <T> T value(JsonObject o, String key, T current, Class<T> type) {
		return o.has(key) ? GSON.fromJson(o.get(key), type) : current;
	}

	/** Up to count items of a list sorted newest first: the newest (no time), those just older, or those just newer than time. */
	static <T> List<T> page(List<T> newestFirst, ToLongFunction<T> timeOf, Long time, boolean older, int count) {
		List<T> r = new ArrayList<T>();
		for (T t : newestFirst)
			if (time == null || (older ? timeOf.applyAsLong(t) < time : timeOf.applyAsLong(t) > time))
				r.add(t);
		if (count <= 0)
			count = 20;
		return time != null && !older ? r.subList(Math.max(0, r.size() - count), r.size()) : r.subList(0, Math.min(count, r.size()));
	}

	// ---- articles and columns as the app reads them

	static String url(String base, String file) {
		return file == null || file.isEmpty() ? "" : file.startsWith("http") ? file : base + "files/" + file;
	}

	static String shareUrl(String base, String newsId) {
		return base + "view/Index?id=" + newsId;
	}

	static String summary(Article a) {
		String first = a.text.split("\n")[0];
		return first.length() > 40 ? first.substring(0, 40) + "…" : first;
	}

	/** A ReturnNewsDTO: status 0 in lists, 1 for a changed and 2 for a deleted article in the sync queries. */
	static JsonObject news(State s, Article a, String base, int status) {
		return obj("NewsId", a.id, "PartName", partName(s, a.partId), "Title", a.title, "Content", summary(a),
				"NewsPhoto", url(base, a.photo), "NewsUrl", shareUrl(base, a.id), "CreatedDate", date(a.created),
				"ModifiedOn", date(a.modified), "OnTop", a.onTop, "Status", a.deleted ? 2 : status, "PublishMethod", 0,
				"CommentCount", commentCount(s, a.id), "FavoriteCount", favouriteCount(s, a.id),
				"PraisesCount", s.praises.containsKey(a.id) ? s.praises.get(a.id).size() : 0, "ViewCount", a.views);
	}

	/** The column's (or, for null, the paper's) live articles, newest first. */
	static List<Article> articles(State s, String partId) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : s.articles.values())
			if (!a.deleted && (partId == null || a.partId.equalsIgnoreCase(partId)))
				list.add(a);
		list.sort((x, y) -> Long.compare(y.created, x.created));
		return list;
	}

	/** A page of the column's news; the first page starts with its pinned article, if any. */
	static JsonArray newsPage(State s, String partId, Long time, boolean older, int count, String base) {
		List<Article> plain = new ArrayList<Article>();
		Article pinned = null;
		for (Article a : articles(s, partId))
			if (a.onTop == 1 && pinned == null)
				pinned = a;
			else
				plain.add(a);
		JsonArray r = new JsonArray();
		if (time == null && pinned != null)
			r.add(news(s, pinned, base, 0));
		for (Article a : page(plain, x -> x.created, time, older, count))
			r.add(news(s, a, base, 0));
		return r;
	}

	/** Articles of the column created by createTime and changed or deleted after modifyTime, earliest change first. */
	static JsonArray changed(State s, JsonObject body, String base) {
		String partId = text(body, "PartId");
		Long created = time(body, "CreateTime"), modified = time(body, "ModifyTime");
		List<Article> list = new ArrayList<Article>();
		for (Article a : s.articles.values())
			if ((partId == null || a.partId.equalsIgnoreCase(partId)) && (created == null || a.created <= created)
					&& a.modified > (modified == null ? 0 : modified))
				list.add(a);
		list.sort((x, y) -> Long.compare(x.modified, y.modified));
		JsonArray r = new JsonArray();
		for (Article a : list.subList(0, Math.min(list.size(), Math.max(1, number(body, 20, "FetchCount")))))
			r.add(news(s, a, base, 1));
		return r;
	}

	/** The column's hot spots (news slides: ADId is the zero id). */
	static JsonArray hotSpots(State s, String partId, String base) {
		JsonArray r = new JsonArray();
		for (Article a : articles(s, partId))
			if (a.hot)
				r.add(obj("NewsId", a.id, "NewsTitle", a.title, "HotSpotPhoto", url(base, a.photo), "NewsImageUrl", url(base, a.photo),
						"NewsUrl", shareUrl(base, a.id), "Content", summary(a), "ADId", ZERO));
		return r;
	}

	static String partName(State s, String partId) {
		for (Part p : s.parts)
			if (p.id.equalsIgnoreCase(partId))
				return p.name;
		return "";
	}

	static List<Part> parts(State s) {
		List<Part> list = new ArrayList<Part>();
		for (Part p : s.parts)
			if (!p.deleted)
				list.add(p);
		list.sort((x, y) -> x.order - y.order);
		return list;
	}

	static JsonObject part(State s, Part p, boolean withNews, String base) {
		return obj("PartId", p.id, "PartName", p.name, "Order", p.order, "OrderStatus", p.orderStatus, "ModifyTime", p.modified,
				"HotSpot", withNews ? hotSpots(s, p.id, base) : new JsonArray(),
				"DefaultNews", withNews ? newsPage(s, p.id, null, true, 20, base) : new JsonArray());
	}

	static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** The article page: text in class "content", its picture first, the author's link calling the app. */
	static String html(Article a, String base) {
		if (a == null || a.deleted)
			return "<html><head></head><body>作者已删除</body></html>";
		String js = "if(window.imagelistener)window.imagelistener.getWriterInfo('" + a.author.get("UserId").getAsString() + "','"
				+ a.author.get("OrgId").getAsString() + "')";
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>" + escape(a.title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px}.info{color:#999;font-size:13px}"
				+ ".info a{color:#2a6fc9;text-decoration:none}img{max-width:100%}p{line-height:1.7}</style></head><body>");
		b.append("<h1 class=\"title\">").append(escape(a.title)).append("</h1><p class=\"info\">")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.created)))
				.append(" 记者 <a href=\"javascript:void(0)\" onclick=\"")
				.append(js).append("\">").append(escape(a.author.get("UserName").getAsString())).append("</a></p><div class=\"content\">");
		if (a.photo != null)
			b.append("<p><img src=\"").append(url(base, a.photo)).append("\" alt=\"").append(escape(a.title)).append("\"/></p>");
		for (String p : a.text.split("\n"))
			b.append("<p>").append(escape(p)).append("</p>");
		return b.append("</div></body></html>").toString();
	}

	/** The public page of an article (GET view/Index?id=). */
	public static String page(String newsId, String base) throws IOException {
		synchronized (store()) {
			return html(newsId == null ? null : state().articles.get(newsId.toLowerCase()), base);
		}
	}

	/** An author's page (GET view/Writer?writerId=&orgId=, by the org without a writer): the name and the articles, newest first; null for no such author. */
	public static String writerPage(String writerId, String orgId) throws IOException {
		synchronized (store()) {
			List<Article> list = new ArrayList<Article>();
			String name = null;
			for (Article a : state().articles.values())
				if (!a.deleted && (writerId == null || writerId.isEmpty() ? a.author.get("OrgId").getAsString().equals(orgId)
						: a.author.get("UserId").getAsString().equals(writerId)))
					list.add(a);
			for (JsonElement e : data().getAsJsonArray("Authors"))
				if (e.getAsJsonObject().get("UserId").getAsString().equals(writerId))
					name = e.getAsJsonObject().get("UserName").getAsString();
			if (name == null && list.isEmpty())
				return null;
			list.sort((x, y) -> Long.compare(y.created, x.created));
			StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>")
					.append(name == null ? "" : escape(name)).append("</title></head><body><h1 class=\"writer\">")
					.append(name == null ? "" : escape(name)).append("</h1><p>").append(list.size()).append(" 篇</p><ul>");
			for (Article a : list)
				b.append("<li><a href=\"Index?id=").append(a.id).append("\">").append(escape(a.title)).append("</a> ")
						.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.created))).append("</li>");
			return b.append("</ul></body></html>").toString();
		}
	}

	static Article article(State s, JsonObject body) {
		String id = text(body, "newsId", "NewId");
		return id == null ? null : s.articles.get(id.toLowerCase());
	}

	// ---- praises, favourites, comments

	static int favouriteCount(State s, String newsId) {
		int n = 0;
		for (Map<String, Long> f : s.favourites.values())
			if (f.containsKey(newsId))
				n++;
		return n;
	}

	static Map<String, Long> favourites(State s, Store.Account a) {
		Map<String, Long> f = s.favourites.get(a.id);
		if (f == null)
			s.favourites.put(a.id, f = new LinkedHashMap<String, Long>());
		return f;
	}

	static Comment comment(State s, String id) {
		for (Comment cm : s.comments)
			if (cm.id.equalsIgnoreCase(String.valueOf(id)))
				return cm;
		return null;
	}

	/** A comment shows while neither it nor the comment it replies to is deleted. */
	static boolean visible(State s, Comment cm) {
		return !cm.deleted && (cm.rootId == null || !comment(s, cm.rootId).deleted);
	}

	static int commentCount(State s, String newsId) {
		int n = 0;
		for (Comment cm : s.comments)
			if (cm.newsId.equals(newsId) && visible(s, cm))
				n++;
		return n;
	}

	/** Visible comments, newest first, of the article (newsId), replying to a comment (rootId) or by a user (userId). */
	static List<Comment> comments(State s, String newsId, String rootId, String userId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment cm : s.comments)
			if (visible(s, cm) && (newsId == null || cm.newsId.equals(newsId) && cm.rootId == null)
					&& (rootId == null || rootId.equals(cm.rootId)) && (userId == null || userId.equals(cm.userId)))
				list.add(0, cm);
		return list;
	}

	/** A ReturnCommentDTO, with the replies (oldest first) when asked. */
	static JsonObject comment(State s, Comment cm, String base, boolean withReplies) {
		Article a = s.articles.get(cm.newsId);
		Store.Account by = store().accountById(cm.userId);
		JsonObject u = by == null ? obj("UserName", "", "Photo", "") : user(s, by);
		List<Comment> replies = comments(s, null, cm.id, null);
		JsonArray r = new JsonArray();
		if (withReplies)
			for (int i = replies.size() - 1; i >= 0; i--)
				r.add(comment(s, replies.get(i), base, false));
		return obj("CommentId", cm.id, "NewsId", cm.newsId, "NewsTitle", a == null ? "" : a.title, "Content", cm.content,
				"CommentTime", date(cm.time), "UserId", cm.userId, "UserName", u.get("UserName"), "UserPhoto", u.get("Photo"),
				"Location", cm.location, "GeographicInformation", cm.location, "ReplyCount", replies.size(),
				"CommentCount", commentCount(s, cm.newsId), "ReplyComments", r);
	}

	/** A ReturnCommentsDTO of a page of comments. */
	static String commentPage(State s, List<Comment> page, int total, String base) {
		JsonArray list = new JsonArray();
		for (Comment cm : page)
			list.add(comment(s, cm, base, true));
		return obj("Result", true, "CommentCount", total, "NewsInfoDTOs", list).toString();
	}

	/** A page of the user's comments by {datetime, newold 0 newer | 1 older, fetchCount} or {Time, Dir, Count}. */
	static String myComments(State s, Call c) {
		List<Comment> mine = comments(s, null, null, c.session.account.id);
		Long time = time(c.body, "datetime", "time", "date");
		boolean older = number(c.body, 1, "newold", "dir", "flag") != 0;
		return commentPage(s, page(mine, x -> x.time, time, older, number(c.body, 20, "fetchCount", "count")), mine.size(), c.base);
	}

	// ---- users: profile, weather, papers

	static final String[] PROFILE = { "UserName", "Photo", "Sex", "LiveCity", "Hometown", "HometownCode", "MissHome", "Personalized" };

	/** The user's profile: the account's name, then what the user saved. */
	static JsonObject user(State s, Store.Account a) {
		JsonObject u = obj("UserId", a.id);
		for (String key : PROFILE)
			u.addProperty(key, key.equals("UserName") && !a.anonymous ? a.name : "");
		JsonObject saved = s.users.get(a.id);
		if (saved != null)
			for (Map.Entry<String, JsonElement> e : saved.entrySet())
				u.add(e.getKey(), e.getValue());
		return u;
	}

	static JsonObject saved(State s, Store.Account a) {
		JsonObject u = s.users.get(a.id);
		if (u == null)
			s.users.put(a.id, u = new JsonObject());
		return u;
	}

	/** The weather of a city by code or name; an unknown city gets one of the table's, by its name. */
	static JsonObject weather(String city) throws IOException {
		JsonArray table = data().getAsJsonArray("Weather");
		JsonObject w = null;
		for (JsonElement e : table) {
			JsonObject row = e.getAsJsonObject();
			String name = row.get("City").getAsString();
			if (city == null || city.isEmpty() || city.equals(row.get("Code").getAsString()) || city.contains(name)) {
				w = row;
				break;
			}
		}
		if (w == null) {
			w = table.get(Math.floorMod(city.hashCode(), table.size())).getAsJsonObject().deepCopy();
			w.addProperty("City", city);
		}
		return obj("City", w.get("City"), "Conditions", w.get("Conditions"), "MinTemperature", w.get("MinTemperature"),
				"MaxTemperature", w.get("MaxTemperature"));
	}

	static JsonArray papers(State s, Store.Account a) {
		if (s.papers.containsKey(a.id))
			return s.papers.get(a.id);
		JsonArray list = new JsonArray();
		list.add(obj("PaperId", s.paperId, "PaperName", s.paperName, "Default", true, "Order", 0));
		return list;
	}

	// ---- the newsroom's changes (test hooks)

	/**
	 * Adds or changes an article: {NewsId (absent: a new one), PartId, Title, Text (paragraphs, one a
	 * line), Photo (a data file or URL), OnTop, Hot, Deleted}. Returns its id.
	 */
	public static String saveNews(JsonObject n) throws IOException {
		synchronized (store()) {
			State s = state();
			Article a = n.has("NewsId") ? s.articles.get(n.get("NewsId").getAsString().toLowerCase()) : null;
			if (a == null) {
				a = new Article();
				a.id = value(n, "NewsId", UUID.randomUUID().toString(), String.class).toLowerCase();
				a.partId = parts(s).get(0).id;
				a.text = "";
				a.title = "";
				a.author = data().getAsJsonArray("Authors").get(0).getAsJsonObject();
				a.created = s.now();
				s.articles.put(a.id, a);
			}
			a.partId = value(n, "PartId", a.partId, String.class);
			a.title = value(n, "Title", a.title, String.class);
			a.text = value(n, "Text", a.text, String.class);
			a.photo = value(n, "Photo", a.photo, String.class);
			a.onTop = value(n, "OnTop", a.onTop, Integer.class);
			a.hot = value(n, "Hot", a.hot, Boolean.class);
			a.deleted = value(n, "Deleted", a.deleted, Boolean.class);
			a.modified = s.now();
			return a.id;
		}
	}

	/** Adds, changes or deletes a column: {PartId (absent: a new one), PartName, Order, OrderStatus, Deleted}. Returns its id. */
	public static String savePart(JsonObject n) throws IOException {
		synchronized (store()) {
			State s = state();
			Part p = null;
			for (Part q : s.parts)
				if (n.has("PartId") && q.id.equalsIgnoreCase(n.get("PartId").getAsString()))
					p = q;
			if (p == null) {
				s.parts.add(p = new Part());
				p.id = n.has("PartId") ? n.get("PartId").getAsString() : UUID.randomUUID().toString();
				p.name = "";
				p.order = s.parts.size() - 1;
				p.orderStatus = 1;
			}
			p.name = value(n, "PartName", p.name, String.class);
			p.order = value(n, "Order", p.order, Integer.class);
			p.orderStatus = value(n, "OrderStatus", p.orderStatus, Integer.class);
			p.deleted = value(n, "Deleted", p.deleted, Boolean.class);
			p.modified = s.now();
			return p.id;
		}
	}

	static {
		ReplacementServer.register("NewsOperatorSV.svc/SaveNews", false, new Endpoint() {
			public String handle(Call c) throws IOException {
				return GSON.toJson(saveNews(c.body));
			}
		});
		ReplacementServer.register("NewsOperatorSV.svc/SavePart", false, new Endpoint() {
			public String handle(Call c) throws IOException {
				return GSON.toJson(savePart(c.body));
			}
		});

		// ---- start and home
		on("AppNews2SV.svc/GetAppPackFaceStartImg", (c, s) -> {
			return obj("FaceStyle", data().get("FaceStyle"), "StartPageUrl", url(c.base, data().get("StartImage").getAsString())).toString();
		});
		on("AppNews2SV.svc/QueryOnlineNumber", (c, s) -> {
			int n = 0;
			for (Store.Session session : store().sessions.values())
				if (session.seen > System.currentTimeMillis() - 10 * MINUTE)
					n++;
			return obj("Code", 200, "Data", n).toString();
		});
		// the key says appId, the value is the paper's id
		on("AppNews2SV.svc/QueryFirstPage", (c, s) -> {
			String paper = text(c.body, "appId", "paperId");
			boolean ours = paper == null || paper.equalsIgnoreCase(s.paperId);
			JsonArray list = new JsonArray();
			for (Part p : ours ? parts(s) : new ArrayList<Part>())
				list.add(part(s, p, list.size() == 0, c.base));
			return obj("PaperId", s.paperId, "PaperName", s.paperName, "Result", ours, "PartList", list).toString();
		});
		// the column's 20 news older than createTime (flag 1) or newer (flag 0), with the column edits since lastModifyTime
		on("AppNews2SV.svc/QueryParts", (c, s) -> {
			String partId = text(c.body, "partId");
			Long since = time(c.body, "lastModifyTime");
			JsonArray edits = new JsonArray();
			for (Part p : s.parts)
				if (p.modified > (since == null ? 0 : since))
					edits.add(obj("Status", p.deleted ? 2 : 1, "PartId", p.id, "PartName", p.name, "OrderStatus", p.orderStatus,
							"Order", p.order));
			JsonArray news = newsPage(s, partId, time(c.body, "createTime"), number(c.body, 1, "flag") != 0,
					number(c.body, 20, "count"), c.base);
			return obj("Modifytime", date(s.now()), "EditParts", edits, "NewsInfoDTOs", news, "HotSpot", hotSpots(s, partId, c.base))
					.toString();
		});
		on("AppNews2SV.svc/SyncNews", (c, s) -> obj("Data", changed(s, c.body, c.base)).toString());
		on("AppNews2SV.svc/QueryModifyNews",
				(c, s) -> obj("NewsInfoDTOs", changed(s, c.body, c.base), "PartList", new JsonArray()).toString());
		// dir 1: older than time, 0: newer
		on("AppNews2SV.svc/QueryNews", (c, s) -> obj("PartList", newsPage(s, text(c.body, "partId"), time(c.body, "time"),
				number(c.body, 1, "dir") != 0, number(c.body, 20, "count"), c.base), "NewsInfoDTOs", new JsonArray()).toString());
		on("STNewsSV.svc/INewsStageTwo/QueryRecommand", (c, s) -> {
			JsonArray list = new JsonArray();
			for (Part p : parts(s))
				list.add(obj("PartId", p.id, "PartName", p.name, "Logo", "", "DefaultNews", newsPage(s, p.id, null, true, 20, c.base)));
			return obj("PaperName", s.paperName, "PartList", list,
					"HotSpot", list.size() == 0 ? new JsonArray() : hotSpots(s, parts(s).get(0).id, c.base)).toString();
		});

		// ---- the article
		on("AppNews2SV.svc/QueryNewsHtml", (c, s) -> {
			Article a = article(s, c.body);
			if (a != null && !a.deleted)
				a.views++;
			return html(a, c.base);
		});
		on("AppNews2SV.svc/QueryShareUrl", (c, s) -> GSON.toJson(shareUrl(c.base, text(c.body, "newsId"))));
		on("AppNews2SV.svc/SearchNews", (c, s) -> {
			String key = text(c.body, "keyword", "key", "searchText", "searchContent", "content");
			List<Article> found = new ArrayList<Article>();
			for (Article a : articles(s, null))
				if (key != null && !key.isEmpty() && (a.title.contains(key) || a.text.contains(key)))
					found.add(a);
			JsonArray list = new JsonArray();
			for (Article a : page(found, x -> x.created, time(c.body, "time"), true, number(c.body, 20, "count")))
				list.add(news(s, a, c.base, 0));
			return obj("NewsInfoDTOs", list, "PartList", new JsonArray()).toString();
		});
		on("AppNews2SV.svc/GetAuthorsByNewsId", (c, s) -> {
			Article a = article(s, c.body);
			if (a == null)
				return reply(false, "没有这条新闻");
			return obj("IsSuccess", true, "Message", "", "Data", a.author.deepCopy()).toString();
		});

		// ---- praises
		on("AppNews2SV.svc/QueryPraises", (c, s) -> {
			Article a = article(s, c.body);
			return obj("IsSuccess", a != null,
					"Data", a != null && s.praises.containsKey(a.id) && s.praises.get(a.id).contains(c.session.account.id)).toString();
		});
		on("AppNews2SV.svc/AddPraises", (c, s) -> {
			Article a = article(s, c.body);
			if (a == null || a.deleted)
				return reply(false, "新闻已删除");
			if (!s.praises.containsKey(a.id))
				s.praises.put(a.id, new LinkedHashSet<String>());
			return s.praises.get(a.id).add(c.session.account.id) ? reply(true, "") : reply(false, "您已经赞过了");
		});
		on("AppNews2SV.svc/RemovePraises", (c, s) -> {
			Article a = article(s, c.body);
			boolean done = a != null && s.praises.containsKey(a.id) && s.praises.get(a.id).remove(c.session.account.id);
			return done ? reply(true, "") : reply(false, "您还没有赞过");
		});

		// ---- favourites
		on("AppNews2SV.svc/GetCollectState", (c, s) -> {
			Article a = article(s, c.body);
			return String.valueOf(a != null && favourites(s, c.session.account).containsKey(a.id));
		});
		// Message is the favourite time
		on("AppNews2SV.svc/AddToFavourite", (c, s) -> {
			Article a = article(s, c.body);
			if (a == null || a.deleted)
				return reply(false, "新闻已删除");
			Map<String, Long> f = favourites(s, c.session.account);
			if (f.containsKey(a.id))
				return reply(false, "已经收藏过了");
			// in whole seconds, as the app keeps the time of the message
			long now = s.now() / 1000 * 1000;
			f.put(a.id, now);
			return reply(true, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(now)));
		});
		on("AppNews2SV.svc/RemoveFavourite", (c, s) -> {
			Article a = article(s, c.body);
			boolean done = a != null && favourites(s, c.session.account).remove(a.id) != null;
			return done ? reply(true, "已取消收藏") : reply(false, "没有收藏这条新闻");
		});
		// newest first, older than time (dir 1) or newer (dir 0)
		on("AppNews2SV.svc/QueryMyFavourites", (c, s) -> {
			if (s.favouritesFail)
				return obj("Result", false).toString();
			final Map<String, Long> f = favourites(s, c.session.account);
			List<String> ids = new ArrayList<String>(f.keySet());
			ids.sort((x, y) -> Long.compare(f.get(y), f.get(x)));
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			int todayCount = 0;
			for (long t : f.values())
				if (t >= today)
					todayCount++;
			JsonArray list = new JsonArray();
			for (String id : page(ids, x -> f.get(x), time(c.body, "time", "datetime", "date"),
					number(c.body, 1, "dir", "newold") != 0, number(c.body, 20, "count", "fetchCount"))) {
				JsonObject n = news(s, s.articles.get(id), c.base, 0);
				n.addProperty("FavoriteDate", date(f.get(id)));
				list.add(n);
			}
			return obj("Result", true, "TotalCount", f.size(), "TodayCount", todayCount, "NewsInfoDTOs", list).toString();
		});

		// ---- comments: a reply (CommentId of the comment answered) belongs to that comment's thread
		on("AppNews2SV.svc/PostComment", (c, s) -> {
			Article a = article(s, c.body);
			String content = text(c.body, "Content");
			if (a == null || a.deleted)
				return reply(false, "新闻已删除");
			if (content == null || content.isEmpty())
				return reply(false, "评论内容不能为空");
			Comment answered = comment(s, text(c.body, "CommentId"));
			Comment cm = new Comment();
			cm.id = UUID.randomUUID().toString();
			cm.newsId = a.id;
			cm.rootId = answered == null ? null : answered.rootId != null ? answered.rootId : answered.id;
			cm.userId = c.session.account.id;
			cm.content = content;
			String location = text(c.body, "Location", "GeographicInformation");
			cm.location = location == null ? "" : location;
			cm.time = s.now();
			s.comments.add(cm);
			JsonObject r = comment(s, cm, c.base, true);
			r.addProperty("IsSuccess", true);
			return r.toString();
		});
		// page by {time, dir} or {pageIndex from 1, pageSize}: the article's comments, newest first, each with its replies
		on("AppNews2SV.svc/QueryNewsComments", (c, s) -> {
			Article a = article(s, c.body);
			List<Comment> list = a == null ? new ArrayList<Comment>() : comments(s, a.id, null, null);
			int count = number(c.body, 20, "count", "pageSize", "fetchCount"), index = number(c.body, 1, "pageIndex", "page");
			List<Comment> page = find(c.body, "time", "datetime") != null
					? page(list, x -> x.time, time(c.body, "time", "datetime"), number(c.body, 1, "dir", "newold") != 0, count)
					: list.subList(Math.min(list.size(), (index - 1) * count), Math.min(list.size(), index * count));
			return commentPage(s, page, a == null ? 0 : commentCount(s, a.id), c.base);
		});
		on("AppNews2SV.svc/QueryNewsReply", (c, s) -> {
			Comment cm = comment(s, text(c.body, "commentId"));
			List<Comment> replies = cm == null ? new ArrayList<Comment>() : comments(s, null, cm.id, null);
			return commentPage(s, page(replies, x -> x.time, time(c.body, "time", "datetime"), number(c.body, 1, "dir", "newold") != 0,
					number(c.body, 100, "count", "fetchCount")), replies.size(), c.base);
		});
		on("AppNews2SV.svc/DeleteComment", (c, s) -> {
			Comment cm = comment(s, text(c.body, "commentId"));
			if (cm == null || cm.deleted)
				return reply(false, "评论不存在");
			if (!cm.userId.equals(c.session.account.id))
				return reply(false, "只能删除自己的评论");
			cm.deleted = true;
			return reply(true, "删除成功");
		});
		on("AppNews2SV.svc/QueryMyComments", (c, s) -> myComments(s, c));
		on("AppNews2SV.svc/QueryMyCommentsByTime", (c, s) -> myComments(s, c));
		// the user's comments between startTime and endTime that got replies or were deleted
		on("AppNews2SV.svc/SyncMyComments", (c, s) -> {
			Long from = time(c.body, "startTime"), to = time(c.body, "endTime");
			JsonArray list = new JsonArray();
			for (Comment cm : s.comments)
				if (cm.userId.equals(c.session.account.id) && (from == null || cm.time >= from) && (to == null || cm.time <= to)) {
					boolean replied = !comments(s, null, cm.id, null).isEmpty();
					if (replied || !visible(s, cm))
						list.add(obj("CommentId", cm.id, "IsReply", replied && visible(s, cm)));
				}
			return obj("IsSuccess", true, "Message", "", "Data", list).toString();
		});
		on("AppNews2SV.svc/ClearComments", (c, s) -> {
			for (Comment cm : s.comments)
				if (cm.userId.equals(c.session.account.id))
					cm.deleted = true;
			return "true";
		});

		// ---- the user
		on("AppNews2SV.svc/QueryAppUserInfo", (c, s) -> {
			Store.Account a = c.session.account;
			String live = text(c.body, "liveCityName"), home = text(c.body, "homeCityCode");
			if (live != null && !live.isEmpty())
				saved(s, a).addProperty("LiveCity", live);
			JsonObject u = user(s, a);
			JsonArray weather = new JsonArray();
			weather.add(weather(u.get("LiveCity").getAsString()));
			weather.add(weather(home != null && !home.isEmpty() ? home : u.get("HometownCode").getAsString()));
			u.add("WeatherInfo", weather);
			u.add("PaperInfoList", obj("PaperInfoDTOs", papers(s, a).deepCopy()));
			return u.toString();
		});
		on("AppNews2SV.svc/UpdateUserInfo", (c, s) -> {
			JsonElement dto = find(c.body, "userInfoDTO");
			if (dto == null || !dto.isJsonObject())
				return "false";
			for (String key : PROFILE) {
				String value = text(dto.getAsJsonObject(), key);
				if (value != null)
					saved(s, c.session.account).addProperty(key, value);
			}
			String name = text(dto.getAsJsonObject(), "UserName");
			if (name != null && !name.isEmpty())
				c.session.account.name = name;
			return "true";
		});
		// kept as an uploaded file; the reply is its URL
		on("AppNews2SV.svc/PostUserPhoto", (c, s) -> {
			String data = text(c.body, "userPhoto", "photo");
			if (data == null || data.isEmpty())
				throw new ReplacementServer.HttpError(400, "no photo");
			byte[] bytes = Base64.getMimeDecoder().decode(data);
			String path = "Upload/photo/" + UUID.randomUUID() + (bytes.length > 1 && bytes[1] == 'P' ? ".png" : ".jpg");
			store().writeFile(path, 0, bytes);
			String url = c.base + "FileManage/GetFile?fileURL=" + path;
			saved(s, c.session.account).addProperty("Photo", url);
			return GSON.toJson(url);
		});
		on("AppNews2SV.svc/ManagePaperOrder", (c, s) -> {
			JsonElement papers = find(c.body, "papers");
			if (papers == null || !papers.isJsonArray() || papers.getAsJsonArray().size() == 0)
				return "false";
			s.papers.put(c.session.account.id, papers.getAsJsonArray().deepCopy());
			return "true";
		});
	}

	public static void init() {
	}
}

// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import io.sigpipe.jbsdiff.Diff;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** HTTP server answering the app's service calls from an in-memory Store. */
public class ReplacementServer {
	/** Thrown by an endpoint to reply with the given status and message. */
	public static class HttpError extends RuntimeException {
		public final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final Store STORE = new Store();
	static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();
	static final Map<String, Boolean> NEEDS_SESSION = new ConcurrentHashMap<String, Boolean>();

	HttpServer server;
	MessageServer messages;
	ExecutorService pool;

	public static Store store() {
		return STORE;
	}

	/** key is e.g. "FileSV.svc/UploadFile". */
	public static void register(String key, boolean needsSession, Endpoint endpoint) {
		ENDPOINTS.put(key, endpoint);
		NEEDS_SESSION.put(key, needsSession);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		start(port);
		System.out.println("Replacement server on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	public static ReplacementServer start(int port) throws IOException {
		FileEndpoints.init();
		UpdateEndpoints.init();
		UserEndpoints.init();
		AccountEndpoints.init();
		GoldEndpoints.init();
		AdEndpoints.init();
		NewsEndpoints.init();
		RevelationEndpoints.init();
		ReplacementServer r = new ReplacementServer();
		r.messages = MessageServer.start(Integer.getInteger("server.messagePort", MessageServer.PORT));
		r.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		r.pool = Executors.newCachedThreadPool();
		r.server.setExecutor(r.pool);
		r.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				try {
					serve(x);
				} catch (Exception e) {
					e.printStackTrace();
					send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"), false);
				} finally {
					x.close();
				}
			}
		});
		r.server.start();
		return r;
	}

	public void stop() {
		messages.stop();
		server.stop(0);
		pool.shutdownNow();
	}

	static void serve(HttpExchange x) throws Exception {
		URI uri = x.getRequestURI();
		// a doubled leading slash makes the URI parser see an authority
		String path = (uri.getAuthority() != null ? "/" + uri.getAuthority() : "") + uri.getPath().replaceAll("/+", "/");
		Map<String, String> query = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (uri.getRawQuery() != null)
			for (String p : uri.getRawQuery().split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					query.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		int svc = path.indexOf(".svc/");
		if (svc < 0) {
			serveFile(x, path, query);
			return;
		}
		String key = path.substring(Math.max(path.lastIndexOf('.', svc - 1), path.lastIndexOf('/', svc - 1)) + 1);
		Endpoint e = ENDPOINTS.get(key);
		Call c = new Call();
		c.session = session(x.getRequestHeaders().getFirst("ApplicationContext"));
		if (c.session != null)
			c.session.seen = System.currentTimeMillis();
		System.out.println(x.getRequestMethod() + " " + key + (c.session != null ? " " + c.session.account.name : ""));
		STORE.count(key);
		if (e == null) {
			send(x, 404, "text/plain", new byte[0], false);
			return;
		}
		if (NEEDS_SESSION.get(key) && c.session == null) {
			send(x, 401, "text/plain", new byte[0], false);
			return;
		}
		c.path = path;
		c.base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
		c.query = query;
		c.rawBody = new String(x.getRequestBody().readAllBytes(), "UTF-8");
		c.body = new JsonObject();
		try {
			JsonElement b = JsonParser.parseString(c.rawBody);
			if (b.isJsonObject())
				c.body = b.getAsJsonObject();
		} catch (RuntimeException ignored) {
		}
		String reply;
		try {
			reply = e.handle(c);
		} catch (HttpError h) {
			send(x, h.status, "text/plain; charset=utf-8", String.valueOf(h.getMessage()).getBytes("UTF-8"), false);
			return;
		}
		String ae = x.getRequestHeaders().getFirst("Accept-Encoding");
		send(x, 200, "application/json; charset=utf-8", (reply == null ? "" : reply).getBytes("UTF-8"),
				ae != null && ae.contains("gzip"));
	}

	/** The session named by an ApplicationContext header, or null. */
	static Store.Session session(String header) {
		try {
			String json = new String(Base64.getMimeDecoder().decode(header), "UTF-8");
			return STORE.sessions.get(JsonParser.parseString(json).getAsJsonObject().get("SessionId").getAsString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET /files/<name> from the data folder, GET /patch?from=&to=, GET /view/Index?id=<news id> (an
	 * article's public page), GET /view/Writer?writerId=&orgId= (an author's page), and
	 * GET .../FileManage/GetFile?fileURL=<uploaded path>.
	 */
	static void serveFile(HttpExchange x, String path, Map<String, String> query) throws Exception {
		System.out.println(x.getRequestMethod() + " " + path);
		String name = null;
		byte[] data = null;
		if (path.startsWith("/files/")) {
			name = path.substring(7);
			data = data(name);
		} else if (path.equals("/patch")) {
			// a bsdiff patch that turns one package of the data folder into another
			byte[] from = data(query.get("from")), to = data(query.get("to"));
			if (from != null && to != null) {
				ByteArrayOutputStream patch = new ByteArrayOutputStream();
				Diff.diff(from, to, patch);
				data = patch.toByteArray();
				name = "x.patch";
			}
		} else if (path.equals("/view/Index")) {
			// the public page of an article, as shared
			data = NewsEndpoints.page(query.get("id"), "http://" + x.getRequestHeaders().getFirst("Host") + "/").getBytes("UTF-8");
			send(x, 200, "text/html; charset=utf-8", data, false);
			return;
		} else if (path.equals("/view/Writer")) {
			// an author's page: the name and the articles
			String page = NewsEndpoints.writerPage(query.get("writerId"), query.get("orgId"));
			if (page != null) {
				send(x, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"), false);
				return;
			}
		} else if (path.endsWith("/FileManage/GetFile")) {
			name = query.get("fileURL");
			if (name != null)
				data = STORE.file(name);
		}
		if (data == null) {
			send(x, 404, "text/plain", new byte[0], false);
			return;
		}
		name = name.toLowerCase();
		send(x, 200, name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", data, false);
	}

	/** A file of the data folder, or null. */
	static byte[] data(String name) throws IOException {
		File f = new File(System.getProperty("server.data", "stubs/server/data"), String.valueOf(name));
		return name == null || name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	static void send(HttpExchange x, int status, String type, byte[] data, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			GZIPOutputStream z = new GZIPOutputStream(b);
			z.write(data);
			z.close();
			data = b.toByteArray();
			x.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			x.getResponseBody().write(data);
	}
}

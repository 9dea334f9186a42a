// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.util.Map;

import com.google.gson.JsonObject;

/** A service call as seen by an endpoint. */
public class Call {
	public JsonObject body;
	public String rawBody;
	/** Decoded query parameters; names are case-insensitive. */
	public Map<String, String> query;
	/** Null if the endpoint does not need a session. */
	public Store.Session session;
	public String path;
	/** The server's address as the client reached it, e.g. http://127.0.0.1:8093/ */
	public String base;
}

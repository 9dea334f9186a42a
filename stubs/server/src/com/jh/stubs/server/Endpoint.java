// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

/** One service method; returns the reply body (JSON text). */
public interface Endpoint {
	String handle(Call call) throws Exception;
}

/*
 * JHHttpClient throws this when connecting fails, times out or the host cannot be resolved.
 */
package com.jh.net;

/**
 * 网络连接失败
 */
public class JHConnectionException extends JHIOException {

	private static final long serialVersionUID = 1L;

	public JHConnectionException() {
		super();
	}

	public JHConnectionException(String message) {
		super(message);
	}
}

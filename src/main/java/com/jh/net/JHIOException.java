/*
 * Unchecked exception for a failed network read or write. JHHttpClient also throws it for non-200
 * replies.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * 网络读写失败
 */
public class JHIOException extends JHException {

	private static final long serialVersionUID = 1L;

	public JHIOException() {
		super();
	}

	public JHIOException(String message) {
		super(message);
	}
}

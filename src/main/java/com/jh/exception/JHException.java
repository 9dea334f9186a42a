/*
 * Unchecked base exception that the network and other exceptions below extend.
 */
package com.jh.exception;

/**
 * 框架的基础异常，非受检
 */
public class JHException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		// The message is copied from the cause, and a null cause leaves the message null.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

/*
 * Unchecked exception for a missing permission. It extends JHException directly, not
 * JHIOException.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * 没有权限
 */
public class JHPermissionException extends JHException {

	private static final long serialVersionUID = 1L;

	public JHPermissionException() {
		super();
	}

	public JHPermissionException(String message) {
		super(message);
	}
}

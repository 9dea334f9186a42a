/*
 * JHException subtype that carries only a message string.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.exception.JHException;

public class SocketException extends JHException {

	private static final long serialVersionUID = 1L;

	public SocketException(String message) {
		super(message);
	}
}

/*
 * Carries a numeric error code in the exception message, as the fixed prefix followed by the code.
 */
package com.jh.common.exception;

import com.jh.exception.JHException;

/**
 * 带错误码的运行时异常
 */
public class POAException extends JHException {

	private static final long serialVersionUID = 1L;

	public POAException(int code) {
		super("错误码：" + code);
	}
}

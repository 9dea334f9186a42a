/*
 * Wraps a JHException as the cause of an upload failure.
 */
package com.jh.common.upload;

import com.jh.exception.JHException;

public class UploadException extends JHException {

	private static final long serialVersionUID = 1L;

	public UploadException(JHException cause) {
		super(cause);
	}
}

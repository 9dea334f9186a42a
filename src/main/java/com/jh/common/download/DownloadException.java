/*
 * Signals that a download request was refused before being queued, for example because its address
 * is empty.
 */
package com.jh.common.download;

import com.jh.exception.JHException;

public class DownloadException extends JHException {

	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}

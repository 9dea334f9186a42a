/*
 * Read-only service reply with a success flag and a message; ReturnInfo extends it.
 */
package com.jh.common.bean;

/**
 * 服务的一般应答
 */
public class ReturnInfoExt {

	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}
}

/*
 * Holds the check's success flag and its message string.
 */
package com.jh.common.login.protocal;

/**
 * 应用包合法性校验的应答
 */
public class CheckAppResultDTO {

	private boolean IsSuccess;
	private String Message;
}

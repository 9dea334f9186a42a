/*
 * Logout reply whose IsSuccess and Message have no accessors here.
 */
package com.jh.common.bean;

/**
 * 注销的应答
 */
public class LogOutInfo {

	private boolean IsSuccess;
	private String Message;
}

/*
 * The request body for RotateTrans. Callers fill it through setters, and GoldService serializes
 * every field with GsonUtil.format. The class is Serializable with a fixed version, so serialized
 * copies stay readable while the fields are unchanged.
 */
package com.pelmedor.gold.dto;

import java.io.Serializable;

/**
 * 金币转增
 */
public class RotateTransDto implements Serializable {

	/**
	 * This is fixed by hand, so changes to the methods alone leave the version check of serialized
	 * copies unaffected.
	 */
	private static final long serialVersionUID = 1L;

	private String Id;
	private String Payee;
	private long Gold;
	private String UserId;
	/** 1 企业，2 个人 */
	private int PayeeType;
	private String Password;

	public void setId(String id) {
		Id = id;
	}

	public void setPayee(String payee) {
		Payee = payee;
	}

	public void setGold(long gold) {
		Gold = gold;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setPayeeType(int payeeType) {
		PayeeType = payeeType;
	}

	public void setPassword(String password) {
		Password = password;
	}
}

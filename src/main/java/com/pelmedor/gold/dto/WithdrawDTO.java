/*
 * The withdrawal request. It is filled through setters and passed to ApplyTask, which sends it
 * with GoldService.applyWithdraw, where GsonUtil.format serializes every field. It is Serializable
 * with a fixed version, like RotateTransDto.
 */
package com.pelmedor.gold.dto;

import java.io.Serializable;

/**
 * 提现申请
 */
public class WithdrawDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gold and Money are set separately, and nothing in this class derives one from the other.
	 */
	private long Gold;
	private long Money;
	private String Phone;
	private String Drawer;
	private String Password;
	/** 收款帐户类型：1 支付宝，2 银行卡 */
	private int AcountType;
	private String Acount;

	public long getMoney() {
		return Money;
	}

	public void setGold(long gold) {
		Gold = gold;
	}

	public void setMoney(long money) {
		Money = money;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setDrawer(String drawer) {
		Drawer = drawer;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setAcountType(int acountType) {
		AcountType = acountType;
	}

	public void setAcount(String acount) {
		Acount = acount;
	}
}

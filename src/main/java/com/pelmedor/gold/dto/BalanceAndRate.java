/*
 * The spendable gold balance and a fee rate, filled only by parsing the GetBalanceAndRate reply.
 */
package com.pelmedor.gold.dto;

/**
 * 可用金币余额与提现手续费率
 */
public class BalanceAndRate {

	private long Balance;
	private double Rate;

	public long getBalance() {
		return Balance;
	}

	public double getRate() {
		return Rate;
	}
}

/*
 * The account figures for one user, read from the gold service reply. The fields have only
 * getters, so parsing the reply is the only thing that fills them.
 */
package com.pelmedor.gold.dto;

/**
 * 用户的金币帐户概况
 */
public class AccountSummaryDTO {

	private long Balance;
	private long TotalIncome;
	private int IncomeRank;
	private long FreezedCount;

	public long getBalance() {
		return Balance;
	}

	public long getTotalIncome() {
		return TotalIncome;
	}

	public int getIncomeRank() {
		return IncomeRank;
	}

	public long getFreezedCount() {
		return FreezedCount;
	}
}

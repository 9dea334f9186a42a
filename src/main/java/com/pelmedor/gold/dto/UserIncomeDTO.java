/*
 * One row of the income ranking. GetUserRankInfos returns these as a list parsed with
 * GsonUtil.parseList. Unlike the reply-only types, this class also has setters, so code can build
 * or adjust a row.
 */
package com.pelmedor.gold.dto;

/**
 * 收益排行的一行；RankTrend为-1下降、0持平、1上升
 */
public class UserIncomeDTO {

	private int Rank;
	private String UserName;
	private long TotalIncome;
	private int RankTrend;

	public int getRank() {
		return Rank;
	}

	public void setRank(int rank) {
		Rank = rank;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public long getTotalIncome() {
		return TotalIncome;
	}

	public void setTotalIncome(long totalIncome) {
		TotalIncome = totalIncome;
	}

	public int getRankTrend() {
		return RankTrend;
	}

	public void setRankTrend(int rankTrend) {
		RankTrend = rankTrend;
	}
}

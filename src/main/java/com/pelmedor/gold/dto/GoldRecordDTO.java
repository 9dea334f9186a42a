/*
 * One income or expense row from GetAcountRecords. GoldAcountView prefixes Gold with "+" when it
 * is above zero, and shows an empty time when CreateDate is null.
 */
package com.pelmedor.gold.dto;

import java.util.Date;

/**
 * 金币帐户的一笔收支
 */
public class GoldRecordDTO {

	private String Description;
	private long Gold;
	private Date CreateDate;

	public String getDescription() {
		return Description;
	}

	public long getGold() {
		return Gold;
	}

	public Date getCreateDate() {
		return CreateDate;
	}
}

/*
 * Acts as its own SQLiteOpenHelper for a single table, income_rank, whose rows mirror
 * UserIncomeDTO fields. Every method is synchronized on the DAO, so clearing, batch inserts and
 * reads never interleave through it.
 */
package com.pelmedor.gold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmedor.gold.dto.UserIncomeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存收益排行的第一页
 */
public class RankDao extends SQLiteOpenHelper {

	private static final String TABLE = "income_rank";

	public RankDao(Context context) {
		super(context, "gold_rank.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getListInfo reads columns by index 0 to 3, so this column order must stay as it is.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (pos INTEGER, userName TEXT, totalIncome INTEGER, rankTrend INTEGER)");
	}

	/**
	 * The database is at version 1 and the upgrade is empty, so raising the version would leave
	 * the old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void cleardb() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public synchronized void add4Batch(List<UserIncomeDTO> incomes) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction makes the batch all-or-nothing and avoids a commit per row. Rows are
		// added, not replaced, so cleardb must run first when refreshing the page.
		db.beginTransaction();
		try {
			for (UserIncomeDTO income : incomes) {
				ContentValues values = new ContentValues();
				values.put("pos", income.getRank());
				values.put("userName", income.getUserName());
				values.put("totalIncome", income.getTotalIncome());
				values.put("rankTrend", income.getRankTrend());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized List<UserIncomeDTO> getListInfo() {
		List<UserIncomeDTO> incomes = new ArrayList<UserIncomeDTO>();
		// Null columns return every column in table order, and sorting by pos gives rank order.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "pos");
		try {
			while (cursor.moveToNext()) {
				UserIncomeDTO income = new UserIncomeDTO();
				income.setRank(cursor.getInt(0));
				income.setUserName(cursor.getString(1));
				income.setTotalIncome(cursor.getLong(2));
				income.setRankTrend(cursor.getInt(3));
				incomes.add(income);
			}
		} finally {
			cursor.close();
		}
		return incomes;
	}
}

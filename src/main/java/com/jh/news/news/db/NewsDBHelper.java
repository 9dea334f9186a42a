/*
 * Stores news items by part in the newslist table of newslist.db. Every data method goes through
 * one static writable database that getNewsDB opens on first use and keeps open. Writes replace
 * rather than update: each insert first deletes any row with the same newsId, so a newsId ends up
 * in one row under the part it was last written for. Content is cut to its first 200 characters on
 * the way in. getColumnNews reads a part's items back in display order. The other methods clear
 * the pin, reset the status, or delete by news or by part.
 */
package com.jh.news.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.net.JHIOException;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.PLog;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class NewsDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "newslist.db";
	private static final String TABLE_NEWS = "newslist";
	private static final String TAG = "sql";
	// 插入的内容长度（不是存储的长度）
	private static final int INSERTSUBSTRING = 200;

	private Context context;

	private static NewsDBHelper mInstance;
	/**
	 * Static, so the connection is shared by every instance of this helper and lives for the
	 * process. None of the shown methods close it.
	 */
	private static SQLiteDatabase newsDB;

	/**
	 * Opens the writable database once and hands back the same object afterwards. Reads also go
	 * through it, which keeps all access on one connection.
	 */
	private SQLiteDatabase getNewsDB() {
		if (newsDB == null) {
			newsDB = NewsDBHelper.this.getWritableDatabase();
		}
		return newsDB;
	}

	public NewsDBHelper(Context c) {
		// Schema version 5. Raising it runs onUpgrade, which drops the table and throws away every
		// stored news row.
		super(c, DB_NAME, null, 5);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("CREATE TABLE  IF NOT EXISTS newslist (");
			sqlBuffer.append("status int(10)").append(",");
			sqlBuffer.append("newsId varchar(50)").append(",");
			sqlBuffer.append("newsPhoto varchar(512)").append(",");
			sqlBuffer.append("newsUrl varchar(50)").append(",");
			sqlBuffer.append(" title varchar(50)").append(",");
			sqlBuffer.append("time bigint ").append(",");
			sqlBuffer.append("content varchar(500)").append(",");
			sqlBuffer.append("commentCount int(10)").append(",");
			sqlBuffer.append("favoriteCount int(10)").append(",");
			sqlBuffer.append("praisesCount int(10)").append(",");
			sqlBuffer.append("viewCount int(10)").append(",");
			sqlBuffer.append("partId varchar(100)").append(",");
			sqlBuffer.append("createDate bigint").append(",");
			sqlBuffer.append("modifyDate bigint").append(",");
			sqlBuffer.append("onTop int(10)");
			sqlBuffer.append(");");
			db.execSQL(sqlBuffer.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops the table without keeping data, and onCreate then builds it empty with the current
		// columns.
		db.execSQL("DROP TABLE newslist");

		onCreate(db);

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Deletes every news row for every part.
	 */
	public void deleteAllNews() {
		getNewsDB().delete(TABLE_NEWS, null, null);
	}

	/**
	 * Reads all news of one part, pinned items first and the newest createDate next. For example,
	 * rows (onTop 1, created 100), (0, 300) and (0, 200) come back in that order. Dates are
	 * rebuilt from the stored milliseconds. An empty list means the part has no stored news.
	 */
	public List<ReturnNewsDTO> getColumnNews(ReturnPartDTO column) {
		Cursor cursor = null;
		List<ReturnNewsDTO> newsList = new ArrayList<>();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT * FROM %s where partId=?");
		sqlBuffer.append(" order by onTop desc,createDate desc ;");
		String sqlString = String.format(sqlBuffer.toString(), TABLE_NEWS);
		try {
			// String.valueOf turns a null partId into the text "null", so the query looks for that
			// text instead of failing.
			cursor = getNewsDB().rawQuery(sqlString, new String[] {String.valueOf(column.getPartId())});
			while (cursor.moveToNext()) {
				ReturnNewsDTO news = new ReturnNewsDTO();
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
				news.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				news.setNewsPhoto(cursor.getString(cursor.getColumnIndex("newsPhoto")));
				news.setNewsUrl(cursor.getString(cursor.getColumnIndex("newsUrl")));
				news.setFavoriteCount(cursor.getInt(cursor.getColumnIndex("favoriteCount")));
				news.setPraisesCount(cursor.getInt(cursor.getColumnIndex("praisesCount")));
				news.setViewCount(cursor.getInt(cursor.getColumnIndex("viewCount")));
				news.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
				news.setContent(cursor.getString(cursor.getColumnIndex("content")));
				news.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("createDate"))));
				news.setModifiedOn(new Date(cursor.getLong(cursor.getColumnIndex("modifyDate"))));
				news.setOnTop(cursor.getInt(cursor.getColumnIndex("onTop")));
				newsList.add(news);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return newsList;
	}

	// 使新闻不置顶
	public synchronized void cancleNewOnTop(String newsId, String columId) {

		if (TextUtils.isEmpty(newsId) || TextUtils.isEmpty(columId)) {
			return;
		}

		try {
			SQLiteDatabase db = getNewsDB();
			String updateSql = "update  newslist set onTop=0  where newsId=? and partId=?";
			db.execSQL(updateSql, new Object[] {newsId, columId});
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole list in one transaction and commits it once at the end. A row that throws
	 * is printed and skipped, and the rest of the list is still committed.
	 */
	public synchronized void insert(List<ReturnNewsDTO> newsList, String partId) {

		if (newsList == null) {
			return;
		}
		// 使用事务、提高保存速度
		SQLiteDatabase db = getNewsDB();
		db.beginTransaction();// 事务开始

		for (ReturnNewsDTO news : newsList) {
			String abstractContent = "";
			if (!TextUtils.isEmpty(news.getContent())) {
				// For example, 350 characters of content store only characters 0 to 199. Content
				// of 200 characters or fewer is stored whole, and empty or null content is stored
				// as "".
				if (news.getContent().length() > INSERTSUBSTRING) {
					abstractContent = news.getContent().substring(0, INSERTSUBSTRING);
				} else {
					abstractContent = news.getContent();
				}
			}

			try {
				// 删除同一新闻的旧记录
				String deleteSql = "delete from  newslist  where newsId=? ";
				// Removing any earlier row for this newsId keeps one row per news item, even when
				// it moves to another part.
				db.execSQL(deleteSql, new Object[] {String.valueOf(news.getNewsId())});

				String sql = "insert into newslist (status,newsId,newsUrl,newsPhoto,title,time,content,commentCount,favoriteCount,praisesCount,viewCount,partId,createDate,modifyDate,onTop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				// A null getCreatedDate() or getModifiedOn() fails this row, which is skipped.
				Object mValue[] = {news.getStatus(), news.getNewsId(), news.getNewsUrlNew(),
						news.getNewsPhoto(), news.getTitle(), System.currentTimeMillis(), abstractContent,
						news.getCommentCount(), news.getFavoriteCount(), news.getPraisesCount(), news.getViewCount(),
						partId, news.getCreatedDate().getTime(), news.getModifiedOn().getTime(), news.getOnTop()};
				PLog.d(TAG, sql);
				db.execSQL(sql, mValue);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		// 此时一次性写入
		db.setTransactionSuccessful();// 设置事务处理成功
		db.endTransaction();// 结束事务处理

	}

	/**
	 * Same replace-then-insert as the list version, but for one item and without a transaction. A
	 * null news returns false without touching the table.
	 */
	public synchronized boolean insert(ReturnNewsDTO news, String partId) {

		if (news == null) {
			return false;
		}

		String abstractContent = "";
		if (!TextUtils.isEmpty(news.getContent())) {
			if (news.getContent().length() > INSERTSUBSTRING) {
				abstractContent = news.getContent().substring(0, INSERTSUBSTRING);
			} else {
				abstractContent = news.getContent();
			}
		}

		try {
			SQLiteDatabase db = getNewsDB();
			String deleteSql = "delete from  newslist  where newsId=? ";
			db.execSQL(deleteSql, new Object[] {String.valueOf(news.getNewsId())});

			String sql = "insert into newslist (status,newsId,newsUrl,newsPhoto,title,time,content,commentCount,favoriteCount,praisesCount,viewCount,partId,createDate,modifyDate,onTop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object mValue[] = {news.getStatus(), news.getNewsId(), news.getNewsUrlNew(), news.getNewsPhoto(),
					news.getTitle(), System.currentTimeMillis(), abstractContent, news.getCommentCount(),
					news.getFavoriteCount(), news.getPraisesCount(), news.getViewCount(), partId,
					news.getCreatedDate().getTime(), news.getModifiedOn().getTime(), news.getOnTop()};
			PLog.d(TAG, sql);
			db.execSQL(sql, mValue);

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sets status to 0 for every row with this newsId. A null or empty id is ignored.
	 */
	public void updateNewsStatus(String newsId) {
		if (newsId == null || "".equals(newsId)) {
			return;
		}
		try {
			SQLiteDatabase db = getNewsDB();
			db.execSQL("update newslist set status =0 where newsId=?", new Object[] {newsId});
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * partId is bound first and any extra args follow it. The where clause has a single
	 * placeholder, so extra args delete nothing. Returns true only when at least one row was
	 * removed.
	 */
	public boolean delete(String partId, String[] deleteArgs) {
		boolean result = false;
		try {
			SQLiteDatabase db = getNewsDB();
			String[] whereArgs;
			if (deleteArgs == null || deleteArgs.length == 0) {
				whereArgs = new String[] {String.valueOf(partId)};
			} else {
				whereArgs = new String[deleteArgs.length + 1];
				whereArgs[0] = String.valueOf(partId);
				System.arraycopy(deleteArgs, 0, whereArgs, 1, deleteArgs.length);
			}
			if (db.delete(TABLE_NEWS, "partId = ?", whereArgs) > 0) {
				result = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (JHIOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return result;

	}
	/**
	 * Removes all news of one part. ColumnDBHelper calls this before writing the part's new
	 * default news.
	 */
	public synchronized void deletePartNews(String partId) {
		try {
			SQLiteDatabase db = getNewsDB();
			db.delete(TABLE_NEWS, "partId = ?", new String[] {String.valueOf(partId)});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each item by newsId, one statement at a time. The first SQLException ends the loop
	 * and returns false, and the rows already deleted stay deleted.
	 */
	public synchronized boolean delete(List<ReturnNewsDTO> news) {
		boolean result;
		try {
			SQLiteDatabase db = getNewsDB();
			result = false;
			// the result reflects the last delete only
			for (ReturnNewsDTO newDto : news) {
				result = db.delete(TABLE_NEWS, "newsId = ?", new String[] {String.valueOf(newDto.getNewsId())}) > 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * The deletes are committed in their own transaction. The inserts then run through
	 * insert(List, String) in a second transaction, so the two steps do not succeed or fail
	 * together. Calling the synchronized insert from here works because the lock is re-entrant.
	 */
	public synchronized void insertAndDelete(List<ReturnNewsDTO> deletenewsDTOs, List<ReturnNewsDTO> insertnewsDTOs,
			String partId) {

		try {
			SQLiteDatabase db = getNewsDB();
			db.beginTransaction();
			if (deletenewsDTOs != null && deletenewsDTOs.size() > 0) {
				for (ReturnNewsDTO news : deletenewsDTOs) {
					db.delete(TABLE_NEWS, "newsId = ?", new String[] {String.valueOf(news.getNewsId())});
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			insert(insertnewsDTOs, partId);// 删除后，继续插入数据
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when at least one row with this newsId was removed.
	 */
	public synchronized boolean delete(ReturnNewsDTO news) {
		boolean result = false;
		try {
			SQLiteDatabase db = getNewsDB();
			if (db.delete(TABLE_NEWS, "newsId = ?", new String[] {String.valueOf(news.getNewsId())}) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Lazily creates one shared helper on the application context, and ColumnDBHelper reaches
	 * newslist.db through it.
	 */
	public static NewsDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NewsDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}

}

/*
 * Stores which news items each user has favourited, in a local SQLite table with one row per news
 * id and user id. Writers call setGoodState, which deletes any existing row for the pair and then
 * inserts a fresh one unless the state is NONFAVOURITE. add does the same for a whole list,
 * optionally wiping the table first. Readers use getAlreadyGood for one pair or getFavourites for
 * a user's list, newest first. Every public database method is synchronized on the shared instance
 * from getInstance, and most of them close the database when done.
 */
package com.jh.news.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.utils.DateUtils;
import com.jh.net.JHIOException;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.PLog;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 新闻收藏信息缓存
 * 
 */
public class NewsFavouriteDBHelper extends SQLiteOpenHelper {


	private static final String DB_NAME = "newsfavor.db";
	private static final String TABLE_NAME = "newsfavor";
	private Context context;
    /**
     * Values stored in the alreadyGood column; NONFAVOURITE is also the default result when no row
     * matches.
     */
    public static final int  FAVOURITE = 1;//收藏
	public static final int  NONFAVOURITE = 0;//未收藏
	private static final String TAG = "sql";

	public NewsFavouriteDBHelper(Context ctx) {
		// Schema version 3; onUpgrade does nothing, so an existing table keeps its old columns
		// across version changes.
		super(ctx, DB_NAME, null, 3);
		context = ctx;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {

			db.execSQL("CREATE TABLE  IF NOT EXISTS newsfavor (newsId varchar(64),alreadyGood int(1),userId varchar(64),FavoriteDate varchar(64),Title varchar(64),NewsPhoto varchar(256),NewsUrl varchar(256));");
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			
			e.printStackTrace();
		} catch (JHIOException e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		
		super.onOpen(db);

	}

	
	// 判断表中数据库是否点赞过
	public synchronized int getAlreadyGood(String newsId, String userId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int result = NONFAVOURITE;

		// Both ids are bound as arguments, not spliced into the SQL text; String.valueOf turns a
		// null id into the text "null", which is then matched literally.
		String sqlString = String.format("SELECT * FROM %s where newsId=? and userId=?;", TABLE_NAME);
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sqlString, new String[] { String.valueOf(newsId), String.valueOf(userId) });
			// Each matching row overwrites result, so the last row wins; setGoodState keeps at
			// most one row per pair, so normally there is zero or one.
			while (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("alreadyGood"));

			}
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			
			e.printStackTrace();
		} catch (JHIOException e) {
			
			e.printStackTrace();
		}

		// The database is closed after every call. The next getReadableDatabase or
		// getWritableDatabase call reopens it; the calls are synchronized, so none closes the
		// database while another thread uses it.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return result;
	}

	/**
	 * 收藏文章
	 * 
	 * @param state
	 *            ==1 收藏 ==0 取消收藏
	 * @param newsId
	 * @param userId
	 */
	public synchronized void setGoodState(int state, String newsId, String userId,String time,String title,String newsPhoto,String newsUrl) {
		try {
			// Either branch first removes the existing row, so a news item never gets two
			// favourite rows for the same user; for NONFAVOURITE that removal is the whole job.
			if (state == NONFAVOURITE) {
				// 取消点赞
				delete(newsId, userId, null);
				return;
			} else {
				delete(newsId, userId, null);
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
		// 收藏之后

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The stored state is whatever was passed in, so any value other than 0 is written as
			// is and later returned by getAlreadyGood.
			String sql = "insert into  newsfavor(newsId,alreadyGood,NewsUrl,NewsPhoto,userId,FavoriteDate,Title) values(?,?,?,?,?,?,?)";
			Object[] mValue = { newsId, state,newsUrl,newsPhoto,
					userId, time, title };
			PLog.d(TAG, sql);
			db.execSQL(sql, mValue);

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
		db.close();
	}

	/**
	 * 删除缓存
	 */
	public synchronized boolean delete(String newsId, String userId, String[] deleteArgs) {
		try {
			boolean result = false;
			SQLiteDatabase db = this.getWritableDatabase();
			// Returns true only when at least one row was removed; a caught exception yields
			// false, as does a pair with no row.
			result = db.delete(TABLE_NAME, "newsId = ? and userId = ?",
					new String[] { String.valueOf(newsId), String.valueOf(userId) }) > 0;
			db.close();
			return result;
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			
			e.printStackTrace();
		} catch (JHIOException e) {
			
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清空所有缓存
	 * 
	 * @return
	 */
	public synchronized boolean clear() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes the rows of every user, not just the current one.
			db.execSQL("delete from " + TABLE_NAME);
			db.close();
			return true;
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
		return false;
	}
	
	
	public synchronized List<ReturnNewsDTO> getFavourites(String userId) {
		List<ReturnNewsDTO> favourites = new ArrayList<ReturnNewsDTO>();
		SQLiteDatabase db = this.getWritableDatabase();
		// FavoriteDate is text in the zero-padded "yyyy.MM.dd HH:mm:ss" form, with fields from
		// year down to second, so ordering the strings descending gives newest first.
		String sql = "select * from newsfavor where userId = ? order by FavoriteDate desc";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ReturnNewsDTO news = new ReturnNewsDTO();
				news.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
				// Parses with the same pattern add uses for writing, so the two must stay in step.
				news.setFavoriteDate(DateUtils.dealString2Date(cursor.getString(cursor.getColumnIndex("FavoriteDate")), "yyyy.MM.dd HH:mm:ss"));
				news.setNewsPhoto(cursor.getString(cursor.getColumnIndex("NewsPhoto")));
				news.setNewsUrl(cursor.getString(cursor.getColumnIndex("NewsUrl")));
				favourites.add(news);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		System.err.println("查询本地搜藏数据： " + favourites.size());
		
		return favourites;
	}
	
	/**
	 * With more false the whole table is cleared first, so the list replaces all saved favourites;
	 * with more true it is merged in, and an item already present is replaced by its new values.
	 */
	public void add(List<ReturnNewsDTO> list,boolean more){
		if (!more) {
			clear();
		}
		for (ReturnNewsDTO news : list) {
			String newsId = news.getNewsId();
			// Every item is stored under the current user's preference id, whatever user the list
			// came from.
			String userId = NewsApplication.getInstance().getCurrentUser().getUserPreferenceId();
			// Null photo and link URLs are stored as empty strings.
			setGoodState(FAVOURITE, newsId, userId,DateUtils.dealDate2String(news.getFavoriteDate(), "yyyy.MM.dd HH:mm:ss"),
					news.getTitle(),
					news.getNewsPhotoURL()==null?"":news.getNewsPhotoURL(),
							news.getNewsUrlNew()==null?"":news.getNewsUrlNew());
		}
		
	}

	
	private static NewsFavouriteDBHelper mInstance = null;

	/**
	 * Lazily creates one helper on the application context; the check is not synchronized.
	 */
	public static NewsFavouriteDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NewsFavouriteDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}

}

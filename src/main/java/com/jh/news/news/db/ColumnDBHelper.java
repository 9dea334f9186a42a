/*
 * Caches a paper's parts in the column table of column.db and ties each part to its news, which
 * are kept by NewsDBHelper in the separate newslist.db. The writers replace data rather than
 * update it. insert(ReturnPaperDTO) drops the paper's rows and rewrites each part.
 * insert(ReturnPartDTO, String) swaps a part's news before adding its row. insertReturnNews clears
 * the whole table in one transaction. getColumnInfo reads parts back and fills in their news by
 * partId. Most reads and writes are synchronized methods of the shared instance, and queued
 * deletes take the same lock on one worker thread.
 */
package com.jh.news.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jh.net.JHIOException;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.PLog;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.model.ReturnPartListDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ColumnDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "column.db";

	private static final String TABLE_COLUMNS = "column";
	private static final String TAG = "sql";

	private Context context;

	private static ColumnDBHelper mInstance;

	/**
	 * Fetched lazily from NewsDBHelper.getInstance() the first time a part's news is read or
	 * written.
	 */
	private NewsDBHelper newsDBHelper;
	private static final String DIAN = "'";
	private static final String NEWSID1 = "newsId1";
	private static final String NEWSID2 = "newsId2";
	/**
	 * Single worker thread for the queued deletes. getmThreadPool replaces it once it has been
	 * shut down.
	 */
	private ExecutorService mThreadPool;

	public ColumnDBHelper(Context c) {
		// Schema version 2. onUpgrade is empty, so an existing column table is kept as it is when
		// the version rises.
		super(c, DB_NAME, null, 2);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			StringBuffer sqlBuffer = new StringBuffer();
			// The table has no key, so nothing stops duplicate partId rows. The insert paths
			// delete the old rows before writing.
			sqlBuffer.append("CREATE TABLE  IF NOT EXISTS column (");
			sqlBuffer.append("partId varchar(100)").append(",");
			sqlBuffer.append("partName varchar(100)").append(",");
			sqlBuffer.append("logo varchar(512)").append(",");
			sqlBuffer.append("time bigint ").append(",");
			sqlBuffer.append("paperId varchar(100)");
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

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * True when at least one row has this paperId. For example, two stored parts for paper "p1"
	 * give a count of 2 and return true.
	 */
	public synchronized boolean hasColumns(String paperId) {
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT partId FROM column where paperId=? ;");
		String sqlString = sqlBuffer.toString();
		Cursor cursor = db.rawQuery(sqlString, new String[] {String.valueOf(paperId)});
		boolean hasFlag = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				hasFlag = true;
			} else {
				hasFlag = false;
			}
			cursor.close();
		}
		return hasFlag;
	}

	/**
	 * Builds one ReturnPartDTO per row of the paper. For each part it queries newslist.db by
	 * partId, which orders pinned items first and then newest first. The list is attached only
	 * when it is non-empty, so a part with no stored news keeps whatever defaultNews it was
	 * created with.
	 */
	public synchronized List<ReturnPartDTO> getColumnInfo(String paperId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		List<ReturnPartDTO> columns = new ArrayList<>();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT * FROM column where paperId=? ;");
		String sqlString = sqlBuffer.toString();
		try {
			cursor = db.rawQuery(sqlString, new String[] {String.valueOf(paperId)});
			while (cursor.moveToNext()) {
				ReturnPartDTO column = new ReturnPartDTO();
				column.setPartId(cursor.getString(cursor.getColumnIndex("partId")));
				column.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				column.setPartName(cursor.getString(cursor.getColumnIndex("partName")));
				if (newsDBHelper == null) {
					newsDBHelper = NewsDBHelper.getInstance();
				}
				List<ReturnNewsDTO> newslist = this.newsDBHelper.getColumnNews(column);
				if(newslist.size() != 0) {
				    column.setDefaultNews(newslist);
				}
				columns.add(column);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		// The database is closed here, and the next call reopens it through getReadableDatabase or
		// getWritableDatabase.
		if (db != null) {
			db.close();
		}
		return columns;
	}

	/**
	 * Old rows for this paper are removed first, on this thread. Each part is then written,
	 * with its news, by insert(ReturnPartDTO, String).
	 */
	public synchronized void insert(ReturnPaperDTO paper) {
		// The paper's old rows go first. The per-part inserts below then add fresh rows instead of
		// piling up beside the old ones.
		getWritableDatabase().delete(TABLE_COLUMNS, "paperId = ?", new String[] {String.valueOf(paper.getPaperId())});
		List<ReturnPartDTO> list = paper.getReturnPartListDTO().getPartList();
		for(int i = 0; i < list.size(); i++) {
			insert(list.get(i), paper.getPaperId());
		}
	}

	/**
	 * The queued task calls delete(String, String, String[]), which queues a second task. The row
	 * is therefore removed by that later task on the same worker thread.
	 */
	public void delete(final ReturnPartDTO partDTO) {
		this.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				delete(TABLE_COLUMNS, "partId = ?", new String[] {String.valueOf(partDTO.getPartId())});
			}
		});
	}

	/**
	 * Empties the column table for every paper, not just paperId, and then writes each part with
	 * the current time. A part's news is saved through NewsDBHelper into newslist.db under that
	 * database's own transaction. That save is not covered by the transaction opened here.
	 */
	public synchronized void insertReturnNews(ReturnPartListDTO returnPartListDTO, String paperId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.delete(TABLE_COLUMNS, null, null);
		String sql = "insert into column(partId,partName,logo,time ,paperId) values (?,?,?,?,?) ";

		if (returnPartListDTO != null && returnPartListDTO.getPartList() != null) {
			for (ReturnPartDTO partDTO : returnPartListDTO.getPartList()) {
			    if(partDTO.getDefaultNews() != null && !partDTO.getDefaultNews().isEmpty()) {
			        NewsDBHelper.getInstance().insert(partDTO.getDefaultNews(), partDTO.getPartId());
		        }
				Object mValue[] = {partDTO.getPartId(), partDTO.getPartName(), partDTO.getLogo(),
						System.currentTimeMillis(), paperId};
				db.execSQL(sql, mValue);
			}
		}
        db.setTransactionSuccessful();
        db.endTransaction();
	}

	/**
	 * Replaces the part's news first: every news row with this partId is deleted, and then each
	 * default news item is inserted. After that the part's own row is added. The news step is
	 * skipped when partId is null. Exceptions from these steps are caught and printed, so a failed
	 * insert leaves no trace for the caller.
	 */
	public synchronized void insert(ReturnPartDTO column, String paperId) {
		SQLiteDatabase db = this.getWritableDatabase();
		PLog.d(TAG, GsonUtil.format(column));

		Log.e(TAG, GsonUtil.format(column));

		try {
			if (newsDBHelper == null) {
				newsDBHelper = NewsDBHelper.getInstance();
			}
			if (column.getPartId() != null) {
				newsDBHelper.deletePartNews(column.getPartId());
			}
			if (column.getDefaultNews() != null && !column.getDefaultNews().isEmpty()) {
				for (ReturnNewsDTO newsDTO : column.getDefaultNews()) {
					newsDBHelper.insert(newsDTO, column.getPartId());
				}
			}

			String sql = "insert into column(partId,partName,logo,time ,paperId) values (?,?,?,?,?) ";

			Object mValue[] = {column.getPartId(), column.getPartName(),
					column.getLogo(), System.currentTimeMillis(), paperId};
			db.execSQL(sql, mValue);
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}

		// Closes the database after every single-part insert. insert(ReturnPaperDTO) therefore
		// reopens it for each part in its loop.
		db.close();

	}

	/**
	 * Deletes the matching rows of a table on the worker thread.
	 * @param tableName table name
	 */
	public void delete(final String tableName, final String deleteCondition, final String[] deleteArgs) {
		// The single-thread executor runs queued deletes one at a time, in the order they were
		// submitted. Each holds the helper's lock, as its other methods do, so the close below
		// never comes in the middle of another thread's use of the shared database.
		this.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (ColumnDBHelper.this) {
					SQLiteDatabase db = getWritableDatabase();
					try {
						db.delete(tableName, deleteCondition, deleteArgs);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} catch (JHIOException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Checked before closing because a failed open leaves nothing to close.
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
			}
		});
	}

    /**
     * Lazily creates one shared helper on the application context. Callers should use this instead
     * of the public constructor.
     */
    public static ColumnDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ColumnDBHelper(NewsApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Returns a live executor, making a new single-thread one when there is none yet or the old
     * one has been shut down. A delete queued after shutdown() still runs.
     */
    public ExecutorService getmThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        } else if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
        return mThreadPool;
    }
    /**
     * shutdownNow drops queued deletes that have not started and interrupts the one that is
     * running.
     */
    public void shutdown() {
        if(mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }
}

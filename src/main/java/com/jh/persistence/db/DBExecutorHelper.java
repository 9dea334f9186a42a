/*
 * Queues database work on one background thread created together with the helper, so the work runs
 * one job at a time in submission order and never blocks the caller. Completion callbacks are
 * posted back through MainHandler's handler. close is queued like any other job, so everything
 * submitted before it still finishes first.
 */
package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.app.util.MainHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步的数据库操作：按提交顺序在一个工作线程中执行，回调在主线程运行
 */
public class DBExecutorHelper {

	public interface InsertCallBack {
		void success(long id);
	}

	public interface FinishDBTask {
		void finish();
	}

	/**
	 * 在一个事务中运行的任务，完成后回调FinishDBTask
	 */
	public abstract class TranctionTask {

		/**
		 * TranctionTask is an inner class that is not static, so each instance is created from a
		 * DBExecutorHelper, as in helper.new TranctionTask(cb) {…}. A null finishTask means no
		 * callback.
		 */
		private FinishDBTask finishTask;

		public TranctionTask(FinishDBTask finishTask) {
			this.finishTask = finishTask;
		}

		public abstract void excuteTranction(SQLiteDatabase db) throws Exception;
	}

	private SQLiteOpenHelper helper;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public DBExecutorHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public void insert(final String table, final String nullColumnHack,
			final ContentValues values, final InsertCallBack callBack) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// insert yields -1 on failure, and the callback still receives that value.
				final long id = helper.getWritableDatabase().insert(table, nullColumnHack, values);
				if (callBack != null) {
					MainHandler.getHandler().post(new Runnable() {

						@Override
						public void run() {
							callBack.success(id);
						}
					});
				}
			}
		});
	}

	public void delete(final String table, final String whereClause, final String[] whereArgs) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				helper.getWritableDatabase().delete(table, whereClause, whereArgs);
			}
		});
	}

	public void update(final String table, final ContentValues values,
			final String whereClause, final String[] whereArgs) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
			}
		});
	}

	public void excute(final TranctionTask task) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.beginTransaction();
				try {
					task.excuteTranction(db);
					// This line is reached only when the task returns normally. A thrown exception
					// skips it, so endTransaction rolls the whole task back.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				// The finish callback runs after a commit or a rollback alike, so it signals
				// completion, not success.
				if (task.finishTask != null) {
					MainHandler.getHandler().post(new Runnable() {

						@Override
						public void run() {
							task.finishTask.finish();
						}
					});
				}
			}
		});
	}

	public void close() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				helper.close();
			}
		});
	}
}

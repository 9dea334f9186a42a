/*
 * Keeps one SQLite row per upload so an interrupted upload can resume. Each row holds the file
 * path or GUID, the bytes sent so far, the address for the next request, the file length and MD5
 * and SHA-1 values. startUpload runs when an attempt begins and either returns the stored progress
 * or inserts a fresh row. updateUploadProcess records each sent piece, and setSuccess or setFailed
 * closes the row out, all matched by GUID. A row whose length or hashes no longer match is
 * deleted, so the upload starts over.
 */
package com.jh.common.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.exception.JHException;
import com.jh.net.JHFileNotFoundException;
import com.jh.util.BaseEncrypt;

import java.io.File;

/**
 * File上传缓存类
 * 
 */
public class UploadDBCache extends SQLiteOpenHelper {
	/**
	 * Values for the Status column; only FAIL is written here.
	 */
	public static final int RUNNING = 0;
	public static final int FAIL = 1;

	/**
	 * hasCache is true only when queryCache found a row; the other fields then hold that row's
	 * values and otherwise stay 0 or null.
	 */
	public static class QueryResult {
		public boolean hasCache = false;
		public long uploadedLen;
		public String httpUrl;
		public long allLen;
	}

	public static class UploadTable {
		public static final String TABLENAME = "UploadCache";

		public static final String FilePath = "FilePath";
		public static final String Md5Key = "Md5Key";
		public static final String GUID = "GUID";
		public static final String HttpUrl = "HttpUrl";

		public static final String Status = "Status";
		public static final String FileLength = "FileLength";
		public static final String Sha1Key = "Sha1Key";

		public static final String UploadedSize = "UploadedSize";
	}

	private static final String DB_NAME = "uploadcache.db";
	private static final int VersionCode = 1;
	private static UploadDBCache mInstance = null;
	private Context context;

	private UploadDBCache(Context context) {
		super(context, DB_NAME, null, VersionCode);
		this.context = context;
	}

	private boolean isValid() {
		return false;
	}

	/**
	 * Double-checked creation; the Context from the first call is kept in the static instance.
	 */
	public static UploadDBCache getInstance(Context context) {
		if (mInstance == null) {
			synchronized (UploadDBCache.class) {
				if (mInstance == null) {
					mInstance = new UploadDBCache(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE  IF NOT EXISTS "
				+ UploadTable.TABLENAME
				+ "(_id Integer PRIMARY KEY autoincrement,"
				+ UploadTable.FilePath + " varchar(100),"
				+ UploadTable.UploadedSize + " long," + UploadTable.Md5Key
				+ "  varchar(100)," + UploadTable.GUID + "  varchar(100),"
				+ UploadTable.HttpUrl + "  varchar(100)," + UploadTable.Status
				+ "  Integer," + UploadTable.FileLength + "  long,"
				+ UploadTable.Sha1Key + "  varchar(100))";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, losing all saved progress, then rebuilds it.
		db.execSQL("DROP TABLE " + UploadTable.TABLENAME);
		onCreate(db);
	}

	/**
	 * 插入文件数据
	 * 
	 * @param filePath
	 * @param GUID
	 */
	private void insertFile(String filePath, String GUID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(UploadTable.FilePath, filePath);
		values.put(UploadTable.GUID, GUID);
		// If hashing or reading the length fails, the row is still inserted with those columns
		// empty.
		try {
			values.put(UploadTable.Md5Key, BaseEncrypt.encryptMD5(filePath));
			values.put(UploadTable.Sha1Key, BaseEncrypt.encryptSHA1(filePath));
			values.put(UploadTable.FileLength, new File(filePath).length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.insert(UploadTable.TABLENAME, null, values);
		db.close();
	}

	/**
	 * 查询文件是否存在，如果存在判断是否为同一个文件
	 * 
	 * @param filePath
	 * @param GUID
	 * @throws JHException
	 */
	synchronized public QueryResult queryCache(String filePath, String GUID)
			throws JHException {
		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = null;
		// Without a GUID the row is found by path. The delete below goes by the row's id, so it
		// removes the row found either way.
		if (TextUtils.isEmpty(GUID)) {
			cursor = db.query(UploadTable.TABLENAME, null, UploadTable.FilePath
					+ " =?", new String[] { filePath }, null, null, null);
		} else {
			cursor = db.query(UploadTable.TABLENAME, null, UploadTable.GUID
					+ " =?", new String[] { GUID }, null, null, null);
		}

		String oldMd5KeyString = null;
		String MD5KeyString = null;
		String oldSha1String = null;
		String Sha1String = null;
		QueryResult result = new QueryResult();
		boolean hasHistory = false;
		long oldFileLength = 0, currentFileLength = 0;
		long rowId = 0;

		if (cursor != null) {
			// Only the first matching row is read; hasHistory stays false when none matches.
			hasHistory = cursor.moveToNext();
			if (hasHistory) {
				rowId = cursor.getLong(cursor.getColumnIndex("_id"));
				oldMd5KeyString = cursor.getString(cursor
						.getColumnIndex(UploadTable.Md5Key));
				oldSha1String = cursor.getString(cursor
						.getColumnIndex(UploadTable.Sha1Key));
				oldFileLength = cursor.getLong(cursor
						.getColumnIndex(UploadTable.FileLength));
				String uploadUrl = cursor.getString(cursor
						.getColumnIndex(UploadTable.HttpUrl));
				long uploadedLen = cursor.getLong(cursor
						.getColumnIndex(UploadTable.UploadedSize));
				result.httpUrl = uploadUrl;
				result.uploadedLen = uploadedLen;
				result.allLen = oldFileLength;
			}
		}
		cursor.close();

		File file = new File(filePath);
		// 文件不存在
		if (!file.exists()) {
			// A missing file throws even when a row exists, and the row is kept.
			throw new JHFileNotFoundException("原文件不存在");
		}
		currentFileLength = file.length();
		if (hasHistory) {
			// Any failure in this block comes out as a JHFileNotFoundException with no message,
			// including the modified-file exception below and hashes missing from the row.
			try {
				MD5KeyString = BaseEncrypt.encryptMD5(filePath);
				Sha1String = BaseEncrypt.encryptSHA1(filePath);
				// 清空缓存
				if (oldFileLength != currentFileLength
						|| !oldMd5KeyString.equalsIgnoreCase(MD5KeyString)
						|| !oldSha1String.equalsIgnoreCase(Sha1String)) {
					// The row is deleted by id before throwing, so a later start finds nothing and
					// inserts a new row.
					db.delete(UploadTable.TABLENAME, "_id =?",
							new String[] { String.valueOf(rowId) });
					throw new JHFileNotFoundException("原文件已修改");
				}
			} catch (Exception e) {
				throw new JHFileNotFoundException();
			}
		}
		result.hasCache = hasHistory;
		return result;
	}

	/**
	 * 开始上传
	 */
	synchronized public QueryResult startUpload(String filePath, String GUID)
			throws JHException {
		QueryResult result = new QueryResult();
		try {
			// A row is inserted only when queryCache found none and did not throw.
			result = queryCache(filePath, GUID);
			if (!result.hasCache) {
				insertFile(filePath, GUID);
			}
		} catch (JHException e) {
			// 缓存不可用时从头上传
		}
		// After an exception this is the empty result made above, so UploadTask starts at offset 0
		// with its default address.
		return result;
	}

	/**
	 * 更新上传进度
	 * 
	 * @param GUID
	 * @param httpUrl
	 * @param length
	 */
	synchronized public void updateUploadProcess(String GUID, String httpUrl,
			long length) {
		// Stores the address returned for the last piece together with the byte count after it, so
		// a restart seeks there.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(UploadTable.UploadedSize, length);
		values.put(UploadTable.HttpUrl, httpUrl);
		db.update(UploadTable.TABLENAME, values, UploadTable.GUID + " =?",
				new String[] { GUID });
		db.close();
	}

	/**
	 * 上传成功，删除缓存
	 * 
	 * @param GUID
	 */
	synchronized public void setSuccess(String GUID) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting the row means the next upload with this GUID starts from 0.
		db.delete(UploadTable.TABLENAME, UploadTable.GUID + " =?",
				new String[] { GUID });
		db.close();
	}

	/**
	 * 标记为上传失败
	 * 
	 * @param GUID
	 */
	synchronized public void setFailed(String GUID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only Status changes; the saved offset and address stay, and queryCache does not check
		// Status, so a later start can still resume from them.
		values.put(UploadTable.Status, FAIL);
		db.update(UploadTable.TABLENAME, values, UploadTable.GUID + " =?",
				new String[] { GUID });
		db.close();
	}

}

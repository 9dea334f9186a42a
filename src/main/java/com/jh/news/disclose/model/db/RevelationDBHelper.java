/*
 * Stores disclosure messages in a local SQLite table, revelation_info, with one row per
 * DisclosedInfoDTO, scoped by user id. One helper instance is built when the class loads and is
 * wrapped in one lazily created DBExecutorHelper, through which every insert, update, delete and
 * query runs. An insert writes the generated mainId back into the DTO through a callback, and
 * later updates and per-item deletes find the row by user id and that mainId. getAll reads a
 * user's rows into a list and hands it to the caller's QueryCallBack.
 */
package com.jh.news.disclose.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.login.ILoginService;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RevelationDBHelper extends SQLiteOpenHelper {
    /**
     * Built in the static initializer from NewsApplication.getInstance(), so the application
     * object must exist before this class is first used; the database is revelation.db at version
     * 1.
     */
    private static RevelationDBHelper instance = new RevelationDBHelper(
            NewsApplication.getInstance(), "revelation.db", null, 1);
    /**
     * volatile, so the double-checked creation in getExcutor publishes a fully built executor to
     * other threads.
     */
    private static volatile DBExecutorHelper excutor;

    private RevelationDBHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The context only serves as the lock after it is turned into the application context. Every
     * caller in this class passes the application, so they all lock on one object.
     */
    public static DBExecutorHelper getExcutor(Context context) {
        context = context.getApplicationContext();
        if (null != excutor) {
            return excutor;
        }
        synchronized (context) {
            if (null == excutor) {
                excutor = new DBExecutorHelper(instance);
            }
        }
        return excutor;
    }

    public static RevelationDBHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mainId autoincrements, so each insert gets a new key. pictureUrls is filled from content
        // for media types and left empty for text and location.
        db.execSQL("CREATE TABLE  IF NOT EXISTS revelation_info (mainId integer primary key Autoincrement,userId varchar(50),IsUserSend bit," +
                "headIconUrl " +
                "varchar(128) ,status tinyint ,content varchar(10000),sendSuccessful " +
                "bit ,sendTime bigint ,pictureUrls varchar(128),Id  varchar(50));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // -------------------------------------举报
    public void insert(final DisclosedInfoDTO disclose) {
        // userId comes from the logged-in user, not from the DTO, so the user-scoped queries and
        // deletes only find the row for that user. The generated key arrives through
        // InsertCallBack and is stored in this same DTO object.
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        ContentValues values = new ContentValues();
        values.put("userId", ILoginService.getIntance().getLoginUserId());
        values.put("IsUserSend", disclose.isUserSend());
        values.put("headIconUrl", disclose.getHeadIconUrl());
        values.put("status", disclose.getStatus());
        values.put("content", disclose.getContent());
        values.put("sendSuccessful", disclose.getSendSuccessful());
        values.put("sendTime", disclose.getCreateDate().getTime());
        // Text and location messages carry no media, so pictureUrls is empty. For other types,
        // content holds the URL and is copied into pictureUrls.
        if (disclose.getStatus() == DisclosedInfoDTO.TEXT || disclose.getStatus() ==
                DisclosedInfoDTO.LOCATION) {
            values.put("pictureUrls", "");
        } else {
            values.put("pictureUrls", disclose.getContent());
        }
        values.put("Id", disclose.getDisclosedId());

        dBExcutor.insert("revelation_info", null, values, new DBExecutorHelper.InsertCallBack() {
            @Override
            public void success(long id) {
                disclose.setMainId(id);
            }
        });
    }

    /**
     * Uses the same mapping as the single insert, with one executor insert per element; each
     * callback fills its own DTO's mainId, and an empty list inserts nothing.
     */
    public void insert(final List<DisclosedInfoDTO> discloses) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        for (final DisclosedInfoDTO disclose : discloses) {
            ContentValues values = new ContentValues();
            values.put("userId", ILoginService.getIntance().getLoginUserId());
            values.put("IsUserSend", disclose.isUserSend());
            values.put("headIconUrl", disclose.getHeadIconUrl());
            values.put("status", disclose.getStatus());
            values.put("content", disclose.getContent());
            values.put("sendSuccessful", disclose.getSendSuccessful());
            values.put("sendTime", disclose.getCreateDate().getTime());
            if (disclose.getStatus() == DisclosedInfoDTO.TEXT || disclose.getStatus() ==
                    DisclosedInfoDTO.LOCATION) {
                values.put("pictureUrls", "");
            } else {
                values.put("pictureUrls", disclose.getContent());
            }
            values.put("Id", disclose.getDisclosedId());

            dBExcutor.insert("revelation_info", null, values, new DBExecutorHelper.InsertCallBack() {

                @Override
                public void success(long id) {
                    disclose.setMainId(id);
                }
            });
        }
    }

    public void delete(String userid, String[] revelationIds) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        // Matches on the server Id column and uses only revelationIds[0]; an empty array throws
        // ArrayIndexOutOfBoundsException.
        dBExcutor.delete("revelation_info", "userId = ? and Id=?", new String[]{
                userid, revelationIds[0]});
    }

    public void deleteItem(String userid, DisclosedInfoDTO disclose) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());

        // Matches on mainId, so the DTO must carry a key from the insert callback or from getAll.
        // A mainId of 0 matches no autoincrement row.
        dBExcutor.delete("revelation_info", "userId = ? and mainId =? ", new String[]{
                userid, disclose.getMainId() + ""});
    }

    public void delete(String userid, List<DisclosedInfoDTO> infos) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        for (DisclosedInfoDTO infoDTO : infos) {
            dBExcutor.delete("revelation_info", "userId = ? and mainId =? ", new String[]{
                    userid, infoDTO.getMainId() + ""});
        }
    }

    public void deleteAll() {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        // Removes every row of the logged-in user, whatever DTOs are held in memory.
        dBExcutor.delete("revelation_info", "userId = ? ", new String[]{ILoginService.getIntance().getLoginUserId()});
    }

    public void update(String userid, DisclosedInfoDTO disclose) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        // status, IsUserSend and userId keep their inserted values. pictureUrls is recomputed from
        // the DTO's current status and content.
        ContentValues values = new ContentValues();
        values.put("headIconUrl", disclose.getHeadIconUrl());
        values.put("content", disclose.getContent());
        values.put("sendSuccessful", disclose.getSendSuccessful());
        values.put("sendTime", disclose.getCreateDate().getTime());
        if (disclose.getStatus() == DisclosedInfoDTO.TEXT || disclose.getStatus() ==
                DisclosedInfoDTO.LOCATION) {
            values.put("pictureUrls", "");
        } else {
            values.put("pictureUrls", disclose.getContent());
        }
        values.put("Id", disclose.getDisclosedId());
        dBExcutor.update("revelation_info", values, "userId = ? and mainId=?", new String[]{userid, disclose.getMainId() + ""});
    }

    public void update(String userid, List<DisclosedInfoDTO> infos) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        // A null or empty list does nothing.
        if (null != infos && infos.size() > 0) {
            for (DisclosedInfoDTO disclose : infos) {
                ContentValues values = new ContentValues();
                values.put("headIconUrl", disclose.getHeadIconUrl());
                values.put("content", disclose.getContent());
                values.put("sendSuccessful", disclose.getSendSuccessful());
                values.put("sendTime", disclose.getCreateDate().getTime());
                if (disclose.getStatus() == DisclosedInfoDTO.TEXT || disclose.getStatus() ==
                        DisclosedInfoDTO.LOCATION) {
                    values.put("pictureUrls", "");
                } else {
                    values.put("pictureUrls", disclose.getContent());
                }
                values.put("Id", disclose.getDisclosedId());

                dBExcutor.update("revelation_info", values, "userId = ? and mainId=?", new String[]{userid, disclose.getMainId() + ""});
            }
        }
    }

    public List<DisclosedInfoDTO> getAll(final String userid, final DBExecutorHelper.FinishDBTask finishTask) {
        DBExecutorHelper dBExcutor = getExcutor(NewsApplication.getInstance());
        // This list is returned to the caller and filled inside the executor task, so its contents
        // depend on when that task has run. The same list is handed to the QueryCallBack.
        final List<DisclosedInfoDTO> infos = new ArrayList<DisclosedInfoDTO>();
        final String[] columns = new String[]{"mainId", "IsUserSend",
                "headIconUrl", "status", "content", "sendSuccessful", "sendTime", "pictureUrls", "Id"};
        String sql = "SELECT * FROM revelation_info WHERE userId = " + userid + " ORDER BY sendTime DESC";
        dBExcutor.excute(dBExcutor.new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                // userid is bound as a parameter and rows are sorted newest first. Only the listed
                // columns are read, so sender fields and size stay unset.
                Cursor cursor = dbwriter.query("revelation_info", columns, "userId = ?", new
                        String[]{userid}, null, null, "sendTime desc", null);

                while (cursor.moveToNext()) {
                    DisclosedInfoDTO info = new DisclosedInfoDTO();
                    info.setIsUserSend(1 == cursor.getInt(cursor
                            .getColumnIndex("IsUserSend")));
                    info.setHeadIconUrl(cursor.getString(cursor
                            .getColumnIndex("headIconUrl")));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    info.setContent((cursor.getString(cursor.getColumnIndex
                            ("content"))));
                    info.setSendSuccessful(cursor.getInt(cursor
                            .getColumnIndex("sendSuccessful")));
                    info.setCreateDate((new Date(cursor.getLong(cursor
                            .getColumnIndex("sendTime")))));
                    info.setContent((cursor.getString(cursor
                            .getColumnIndex("content"))));
                    info.setDisclosedId(cursor.getString(cursor
                            .getColumnIndex("Id")));
                    info.setMainId(cursor.getLong(cursor
                            .getColumnIndex("mainId")));
                    // Inserting at index 0 reverses the cursor's descending order, so the list
                    // ends oldest first; rows sent at 300, 200 and 100 come out as 100, 200, 300.
                    infos.add(0, info);
                }
                // finishTask must be a QueryCallBack, or this cast throws ClassCastException
                // inside the task. setList runs before the cursor is closed.
                QueryCallBack dBCallBack = (QueryCallBack) finishTask;
                dBCallBack.setList(infos);
                cursor.close();
            }
        });
        return infos;
    }
}

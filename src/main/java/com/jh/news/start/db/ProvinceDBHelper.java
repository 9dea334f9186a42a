/*
 * Serves province and city records from a SQLite file that is copied out of a raw resource into
 * the app's data folder. That file is opened lazily into one shared database field. Every query
 * and update method first calls getSQLiteDatabase when the field is null, then runs a statement
 * with bound arguments and maps rows to ProvinceDTO or CityDTO. onCreate and onUpgrade reach the
 * same copy step, and closeDB clears the field so the next call reopens the file. getInstance
 * hands out one shared helper, which also holds a lazily made single-thread executor.
 */
package com.jh.news.start.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.PLog;
import com.jh.news.start.model.CityDTO;
import com.jh.news.start.model.ProvinceDTO;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 这个类主要用来操作城市的数据的操作，
 */
public class ProvinceDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "PROVINCEDB";
    private static final String DB_NAME = "ProvinceAndCity.db3";
    private static final String PACKAGE_NAME = "com.jh.news";
    /**
     * The copy lives in the app's own data folder (on a device "/data/data/<package>"), taken from
     * the application rather than hard-coded, so it is found whatever the package and host. That is
     * not the databases folder where SQLiteOpenHelper keeps DB_NAME, so queries here read a
     * different file from the one passed to onCreate and onUpgrade.
     */
    private static final String DB_PATH = NewsApplication.getInstance().getApplicationInfo().dataDir
            + "/ProvinceAndCity.db3";
    /**
     * Serves twice: as the SQLiteOpenHelper schema version and as the stamp written into the
     * copied file. Raising it makes getSQLiteDatabase delete and recopy an existing copy, and it
     * triggers onUpgrade on the helper's own file when that file is next opened.
     */
    private static final int DB_VERSION = 5;
    /**
     * Used only to reach the raw resource in getSQLiteDatabase; getInstance passes the application
     * object.
     */
    private Context context;
    /**
     * The one handle shared by all queries and updates; null until the first lazy open and again
     * after closeDB.
     */
    private SQLiteDatabase database;
    private static ProvinceDBHelper mInstance;

    /**
     * Constructing touches neither file; the copy is made only when onCreate or a query reaches
     * getSQLiteDatabase.
     */
    public ProvinceDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 首次创建时从资源文件准备数据库
        try {
            PLog.d(TAG, "create table");
            try {
                // initDataBase ignores the db handed in, so the work goes to the copy at DB_PATH
                // and no tables are created in the helper-managed file.
                initDataBase(db);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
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
        // These drops act on the helper-managed file, not on the copy at DB_PATH; the copy is
        // refreshed by the stamp check in getSQLiteDatabase.
        String sql = "DROP TABLE IF EXISTS " + TABLE_PROVINCE;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_CITY;
        db.execSQL(sql);
        // Rerunning onCreate lands in getSQLiteDatabase, which recopies the file if its stamp
        // differs from DB_VERSION.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    //表名省[Province]
    private static final String TABLE_PROVINCE = "[Province]";
    //表名城市[City]
    private static final String TABLE_CITY = "[City]";
    //列名Name
    private static final String NAME = "Name";
    //列名Id
    private static final String ID = "Id";
    //列名Code
    private static final String CODE = "Code";
    //列名PROVINCEID
    private static final String PROVINCEID = "ProvinceId";

    // 把数据库从资源文件中读写到手机的本地文件中
    private void initDataBase(SQLiteDatabase database) throws IOException {

        try {
            // Any failure is only printed, so a failed copy or open leaves the database field as
            // it was and onCreate still completes; no IOException ever leaves this body.
            getSQLiteDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the raw resource to DB_PATH when no finished copy of this DB_VERSION is there, then
     * opens it into the database field. A finished copy is stamped with DB_VERSION, so one cut
     * short, or one left by an older DB_VERSION, is copied again.
     */
    synchronized void getSQLiteDatabase() throws Exception {
        // The existing file is opened only to read its stamp. Example: DB_VERSION 5 and a copy
        // stamped 4 gives version != 5, so the file is deleted and copied again below.
        File dbFile = new File(DB_PATH);
        if (dbFile.exists()) {
            SQLiteDatabase copy = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
            int version = copy.getVersion();
            copy.close();
            if (version != DB_VERSION) {
                dbFile.delete();
            }
        }
        // Checked again rather than using else, because the delete above may just have removed the
        // file.
        if (!dbFile.exists()) {
            InputStream myInput = context.getResources().openRawResource(
                    R.raw.provinceandcity);
            //打开空的数据库文件（注意和前面的输入流区分开来）
            FileOutputStream fos = new FileOutputStream(DB_PATH);
            try {
                //将输入流中的数据写入空的数据库文件中
                byte[] buffer = new byte[512];
                // Only count bytes go out on each write, so the last partial 512-byte read does
                // not add stale buffer bytes to the file.
                int count = 0;
                //每次从输入流中读512字节写入文件
                while ((count = myInput.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } finally {
                // Closing in finally releases both streams even when a read or write throws; that
                // exception still propagates to the caller.
                fos.close();
                myInput.close();
            }
        }

        // The same path is opened in every branch, so after this line the field points at the copy
        // whether it was just written or kept.
        database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
        // Stamping after opening marks the file as finished for this DB_VERSION, replacing
        // whatever version value the resource carried.
        database.setVersion(DB_VERSION);
    }

    /**
     * 取得省份表中记录的列表
     */
    public List<ProvinceDTO> getProvinceDTOs(boolean isAll) {
        try {
            // If the lazy open fails, database stays null, rawQuery below throws a
            // NullPointerException that is caught, and the caller gets an empty list instead of an
            // exception.
            if (database == null) {
                getSQLiteDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = database;
        Cursor cursor = null;
        List<ProvinceDTO> provinces = new ArrayList<ProvinceDTO>();

        String sqlString;
        // isAll true returns every province; false keeps only rows whose HasPaper holds '1', the
        // value the update methods write.
        if (isAll) {
            sqlString = String.format(
                    "SELECT * FROM %s ;",
                    TABLE_PROVINCE);
        } else {
            sqlString = String.format(
                    "SELECT * FROM %s where HasPaper='1' ;",
                    TABLE_PROVINCE);
        }
        PLog.d(TAG, sqlString);
        try {
            cursor = db.rawQuery(sqlString, null);
            while (cursor.moveToNext()) {
                // ProvinceDTO takes Name, Id, Code in that order, unlike CityDTO, which takes Id
                // first.
                ProvinceDTO province = new ProvinceDTO(
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(ID)),
                        cursor.getString(cursor.getColumnIndex(CODE)));
                provinces.add(province);
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JHIOException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on the normal path, on the caught paths and when an uncaught
            // SQLite error leaves the method.
            if (cursor != null) {
                cursor.close();
            }
            PLog.d(TAG, GsonUtil.format(provinces));
        }
        return provinces;
    }

    /**
     * 根据对应的省id获得城市的列表
     */
    public List<CityDTO> getCityDTOs(ProvinceDTO provinceDTO, boolean isAll) {
        // A null provinceDTO throws here, before any of the overload's catch blocks can apply.
        return getCityDTOs(provinceDTO.getId(), isAll);
    }

    public List<CityDTO> getCityDTOs(String provinceId, boolean isAll) {
        try {
            if (database == null) {
                getSQLiteDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = database;
        Cursor cursor = null;
        List<CityDTO> cities = new ArrayList<CityDTO>();

        String sqlString;
        if (isAll) {
            sqlString = String.format(
                    "SELECT * FROM %s where ProvinceId=? ;", TABLE_CITY);
        } else {
            sqlString = String.format(
                    "SELECT * FROM %s where ProvinceId=? and HasPaper='1' ;",
                    TABLE_CITY);
        }

        PLog.d(TAG, sqlString);
        try {
            // String.valueOf turns a null provinceId into the text "null", so the bind array never
            // holds null and the query matches only a ProvinceId stored as that text.
            cursor = db.rawQuery(sqlString, new String[]{String.valueOf(provinceId)});
            while (cursor.moveToNext()) {
                // CityDTO takes Id, Name, Code, ProvinceId in that order.
                CityDTO city = new CityDTO(
                        cursor.getString(cursor.getColumnIndex(ID)),
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(CODE)),
                        cursor.getString(cursor.getColumnIndex(PROVINCEID)));
                cities.add(city);
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JHIOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PLog.d(TAG, GsonUtil.format(cities));
        }
        return cities;
    }

    public CityDTO getCityDTOByCityCode(String citycode) {
        // A null code returns null without opening the database.
        if (citycode == null) {
            return null;
        }
        Cursor cursor = null;
        List<CityDTO> proset = new ArrayList<CityDTO>();

        String sqlString = String.format(
                "SELECT * FROM %s where Code=?;", TABLE_CITY);

        PLog.d(TAG, sqlString);
        try {
            if (database == null) {
                getSQLiteDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cursor = database.rawQuery(sqlString, new String[]{citycode});
            // Only the first matching row is used, and any further rows with the same Code are
            // ignored. Returning inside try still runs finally, so the cursor is closed before the
            // city reaches the caller.
            if (cursor.moveToNext()) {
                CityDTO city = new CityDTO(
                        cursor.getString(cursor.getColumnIndex(ID)),
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(CODE)),
                        cursor.getString(cursor.getColumnIndex(PROVINCEID)));
                return city;
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JHIOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PLog.d(TAG, GsonUtil.format(proset));
        }
        // Null means either no city has this Code or the open or query failed with one of the
        // caught exceptions.
        return null;
    }

    public ProvinceDTO getProvinceDTOByProvinceCode(String provinceCode) {
        if (provinceCode == null) {
            return null;
        }
        Cursor cursor = null;
        List<CityDTO> proset = new ArrayList<CityDTO>();

        String sqlString = String.format(
                "SELECT * FROM %s where Code=?;",
                TABLE_PROVINCE);

        PLog.d(TAG, sqlString);
        try {
            if (database == null) {
                getSQLiteDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Matches the province Code column and, like the city lookup, keeps only the first
            // row.
            cursor = database.rawQuery(sqlString, new String[]{provinceCode});
            if (cursor.moveToNext()) {
                ProvinceDTO province = new ProvinceDTO(
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(ID)),
                        cursor.getString(cursor.getColumnIndex(CODE)));
                return province;
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JHIOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PLog.d(TAG, GsonUtil.format(proset));
        }
        return null;
    }

    /**
     * Same as the code lookup, but matches the Id column.
     */
    public ProvinceDTO getProvinceDTOByProvinceId(String provinceId) {
        if (provinceId == null) {
            return null;
        }
        Cursor cursor = null;
        List<CityDTO> proset = new ArrayList<CityDTO>();

        String sqlString = String.format(
                "SELECT * FROM %s where Id=?;", TABLE_PROVINCE);

        PLog.d(TAG, sqlString);
        try {
            if (database == null) {
                getSQLiteDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cursor = database.rawQuery(sqlString, new String[]{provinceId});
            if (cursor.moveToNext()) {
                ProvinceDTO province = new ProvinceDTO(
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(ID)),
                        cursor.getString(cursor.getColumnIndex(CODE)));
                return province;
            }
        } catch (NullPointerException e) {
            //当持有的对象为空时
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JHIOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PLog.d(TAG, GsonUtil.format(proset));
        }
        return null;
    }


    /**
     * 将给定编码的省份标记为有报纸
     *
     * @param codeLists
     */
    public void updateProvinceHasPaper(String codeLists) {
        // Null or empty input does nothing. HasPaper is only ever set to '1' here, never cleared,
        // and since it lives in the copied file it persists until a DB_VERSION change makes
        // getSQLiteDatabase recopy the file.
        if (!TextUtils.isEmpty(codeLists)) {
            // Each code is bound to its own placeholder, so no value is spliced into the SQL text.
            // Example: "'110000', 120000" splits to ["110000", "120000"], placeholders(2) gives
            // "?,?", and the statement ends in Code in (?,?).
            String[] codes = splitCodes(codeLists);
            String sql = String.format(
                    "update %s set HasPaper='1' where Code in (%s)", TABLE_PROVINCE,
                    placeholders(codes.length));
            try {
                try {
                    if (database == null) {
                        getSQLiteDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the open failed, database is null and the caught NullPointerException means
                // the update is skipped without any signal to the caller.
                database.execSQL(sql, codes);
            } catch (NullPointerException e) {
                //当持有的对象为空时
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (JHIOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as updateProvinceHasPaper, but flags rows in the City table.
     */
    public void updateCityHasPaper(String codeLists) {
        if (!TextUtils.isEmpty(codeLists)) {
            String[] codes = splitCodes(codeLists);
            String sql = String.format(
                    "update %s set HasPaper='1' where Code in (%s)", TABLE_CITY,
                    placeholders(codes.length));
            try {
                try {
                    if (database == null) {
                        getSQLiteDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                database.execSQL(sql, codes);
            } catch (NullPointerException e) {
                //当持有的对象为空时
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (JHIOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Trims each comma-separated piece and strips one matching pair of single or double quotes, so
     * quoted and bare lists bind the same values. The length check leaves a lone quote character
     * as it is, and mixed quotes such as 'x" are kept. String.split drops trailing empty pieces,
     * so "11,12," gives two codes, while "11,,12" keeps an empty middle code.
     */
    private static String[] splitCodes(String codeLists) {
        String[] parts = codeLists.split(",");
        for (int i = 0; i < parts.length; i++) {
            String code = parts[i].trim();
            if (code.length() >= 2
                    && ((code.startsWith("'") && code.endsWith("'"))
                    || (code.startsWith("\"") && code.endsWith("\"")))) {
                code = code.substring(1, code.length() - 1);
            }
            parts[i] = code;
        }
        return parts;
    }

    /**
     * Joins count question marks with commas: 3 gives "?,?,?" and 0 gives an empty string. The
     * count must equal the length of the bind array passed to execSQL.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }


    /**
     * Closes only the copied database opened by getSQLiteDatabase. The field is cleared, so the
     * next query opens it again.
     */
    public void closeDB() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Every call after the first returns the same helper, and so the same database field and
     * executor.
     */
    public static ProvinceDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ProvinceDBHelper(NewsApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * One worker thread, so tasks submitted to it run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mThreadPool;

    public ExecutorService getmThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
        return mThreadPool;
    }

    /**
     * Already queued tasks still run, but new ones are refused. The field keeps the stopped
     * executor, so getmThreadPool returns it rather than making a new one.
     */
    public void shutdown() {
        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }
    }
}

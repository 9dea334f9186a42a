/*
 * Caches newspaper parts (columns), their news items and their hot-spot entries in a local SQLite
 * database, using three tables linked by partId. One lazily created instance is built on the
 * application context, and every query and write goes through getDb, which hands out one shared
 * writable connection. Reader methods turn cursor rows into DTOs. Most writers delete matching
 * rows before inserting, so saving the same item again replaces it instead of adding a copy. A
 * single-thread executor is also offered, so callers can queue database work to run one task at a
 * time.
 */
package com.jh.news.v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PartListDBHelper extends SQLiteOpenHelper {

	/**
	 * Static, so every helper shares one connection; getDb opens it on first use, and nothing in
	 * this class closes it.
	 */
	private static SQLiteDatabase db;
	/**
	 * Scratch field that each query method overwrites just before running its statement, so it
	 * carries no meaning between calls.
	 */
	private String sqlString;
	private static final String DB_NAME = "columns.db";
	private Context context;
	private static PartListDBHelper mInstance;
	private ExecutorService mThreadPool;

	/**
	 * The first call opens the writable database, running onCreate if the file is new; later calls
	 * return the cached handle.
	 */
	public SQLiteDatabase getDb() {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db;
	}

	/**
	 * Private, so getInstance is the only way to build a helper; version 3 is the schema version
	 * handed to SQLiteOpenHelper.
	 */
	private PartListDBHelper(Context context) {
		super(context, DB_NAME, null, 3);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the three tables has a primary key or unique constraint, so keeping partId and
		// newsId unique depends on writers deleting old rows before inserting; IF NOT EXISTS makes
		// a repeated run harmless.
		sqlString = "CREATE TABLE  IF NOT EXISTS table_part" + "( " + "partId varchar(100)," + "partName varchar(100),"
				+ "OrderStatus  int(10)," + "paperId varchar(100)," + "Orders int(10)," + "paperName varchar(20))";
		db.execSQL(sqlString);

		sqlString = "CREATE TABLE  IF NOT EXISTS table_news" + "( " + "status int(10),"
				+ "newsId varchar(50),newsPhoto varchar(512)," + "newsUrl varchar(50), title varchar(50),"
				+ "time bigint ," + "content varchar(500)," + "commentCount int(10),favoriteCount int(10),"
				+ "praisesCount int(10)," + "viewCount int(10)," + "partId varchar(100)," + "createDate bigint,"
				+ "modifyDate bigint," + "onTop int(10), " + "publishmethod int(10))";
		db.execSQL(sqlString);
		sqlString = "CREATE TABLE  IF NOT EXISTS table_hot_news" + "( "
				+ "partId varchar(100),newsId varchar(50),newsPhoto varchar(512)," + "newsUrl varchar(50), URL varchar(50), ImageUrl varchar(50), ADId varchar(50), Content varchar(50), title varchar(50)" + ")";
		db.execSQL(sqlString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onOpen(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Builds the single helper on first call, using the application object as its Context.
	 */
	public static PartListDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new PartListDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}
	
	/**
	 * A shutdown or terminated executor is replaced, so a call made after shutdown() still gets a
	 * working pool; tasks run one at a time in submission order.
	 */
	public ExecutorService getmThreadPool(){
		if(mThreadPool==null){
			mThreadPool = Executors.newSingleThreadExecutor();
		}
		else if(mThreadPool.isShutdown()||mThreadPool.isTerminated()){
			mThreadPool = Executors.newSingleThreadExecutor();
		}
		return mThreadPool;
	}
	
	/**
	 * shutdownNow interrupts the running task and drops queued ones; the next getmThreadPool call
	 * creates a fresh executor.
	 */
	public void shutdown(){
		if(mThreadPool!=null){
			mThreadPool.shutdownNow();
		}
	}

	/**
	 * Returns every stored news row of one part, newest createDate first, as an empty list when
	 * the part has none.
	 */
	public List<ReturnNewsDTO> getPartReturnNewsDTO(String partId) {
		List<ReturnNewsDTO> news = new ArrayList<ReturnNewsDTO>();
		SQLiteDatabase db = getDb();
		sqlString = "select * from table_news where partId = ? order by createDate desc ";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(partId) });
		// Counts pinned rows placed so far, and is the index where the next pinned row goes; for
		// rows A(pinned), B, C(pinned) in date order, the list grows A, then A B, then A C B.
		int pinned = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ReturnNewsDTO newsDTO = new ReturnNewsDTO();
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));

				int favoriteCount = cursor.getInt(cursor.getColumnIndex("favoriteCount"));
				int praisesCount = cursor.getInt(cursor.getColumnIndex("praisesCount"));
				int viewCount = cursor.getInt(cursor.getColumnIndex("viewCount"));
				int onTop = cursor.getInt(cursor.getColumnIndex("onTop"));
				int publishmethod = cursor.getInt(cursor.getColumnIndex("publishmethod"));
				String newsId = cursor.getString(cursor.getColumnIndex("newsId"));
				String newsPhoto = cursor.getString(cursor.getColumnIndex("newsPhoto"));
				String newsUrl = cursor.getString(cursor.getColumnIndex("newsUrl"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				long createDate = cursor.getLong(cursor.getColumnIndex("createDate"));
				long modifyDate = cursor.getLong(cursor.getColumnIndex("modifyDate"));
				newsDTO.setCommentCount(commentCount);
				newsDTO.setContent(content);
				newsDTO.setFavoriteCount(favoriteCount);
				try {
					newsDTO.setCreatedDate(new Date(createDate));
					newsDTO.setModifiedOn(new Date(modifyDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
				newsDTO.setNewsId(newsId);
				newsDTO.setNewsPhoto(newsPhoto);
				newsDTO.setNewsUrl(newsUrl);
				newsDTO.setOnTop(onTop);
				newsDTO.setPraisesCount(praisesCount);
				newsDTO.setPublishMethod(publishmethod);
				newsDTO.setStatus(status);
				newsDTO.setTitle(title);
				newsDTO.setViewCount(viewCount);
				// pinned news goes to the front of the list, newest first as the rest
				if (onTop == 1) {
					news.add(pinned++, newsDTO);
				} else {
					news.add(newsDTO);
				}
			}
		}
		cursor.close();
		return news;
	}

	/**
	 * Reads the parts of one paper in ascending Orders; with no matching rows, the result has an
	 * empty part list and no paper id or name set.
	 */
	public PartListDTO getPartListDTO(String defaultPaperId) {
		PartListDTO lists = new PartListDTO();
		List<PartDTO> parts = new ArrayList<PartDTO>();
		SQLiteDatabase db = getDb();
		sqlString = "select * from table_part where paperId = ? order by Orders";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(defaultPaperId) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PartDTO part = new PartDTO();
				String partName = cursor.getString(cursor.getColumnIndex("partName"));
				int OrderStatus = cursor.getInt(cursor.getColumnIndex("OrderStatus"));
				int Order = cursor.getInt(cursor.getColumnIndex("Orders"));
				String partId = cursor.getString(cursor.getColumnIndex("partId"));
				// Each row overwrites the paper id and name, so the result keeps the last row's
				// values; every row already matched the requested paperId.
				lists.setPaperId(cursor.getString(cursor.getColumnIndex("paperId")));
				lists.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				part.setOrderStatus(OrderStatus);
				part.setPartId(partId);
				part.setOrder(Order);
				part.setPartName(partName);
				parts.add(part);
			}
		}
		Log.e("HomePaperActivity", "查询出来的数据长度：" + parts.size());
		// only the first part gets its news and hot spots loaded
		if(parts.size()>0){
			PartDTO part = parts.get(0);
			String partId = part.getPartId();
			part.setDefaultNews(getPartReturnNewsDTO(partId));
			part.setHotSpot(getPartHotSpotNewsDTO(partId));
		}
		lists.setPartList(parts);
		cursor.close();
		return lists;
	}
	
	/**
	 * Fills the part from its first matching row, then always loads its news and hot spots; if no
	 * row matches, name, order and id stay unset, but the news and hot-spot lists are still read
	 * for that partId.
	 */
	public PartDTO getPartDTO(String partId){
		PartDTO part = new PartDTO();
		SQLiteDatabase db = getDb();
		sqlString = "select * from table_part where partId= ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(partId) });
		if(cursor!=null&&cursor.moveToFirst()){
			cursor.moveToFirst();
			String partName = cursor.getString(cursor.getColumnIndex("partName"));
			int OrderStatus = cursor.getInt(cursor.getColumnIndex("OrderStatus"));
			int Order = cursor.getInt(cursor.getColumnIndex("Orders"));
			part.setOrderStatus(OrderStatus);
			part.setOrder(Order);
			part.setPartName(partName);
			part.setPartId(partId);
		}
		cursor.close();
		part.setDefaultNews(getPartReturnNewsDTO(partId));
		part.setHotSpot(getPartHotSpotNewsDTO(partId));
		return part;
	}

	// builds sample parts with generated news, not read from the database
	public PartListDTO getPartListDTOs(String defaultPaperId) {
		// Gives eight parts with ids "0" to "7", each holding ten news items with random UUID ids
		// and the current time; getDb is called only to open the database.
		PartListDTO lists = new PartListDTO();
		List<PartDTO> parts = new ArrayList<PartDTO>();
		getDb();
		for (int i = 0; i < 8; i++) {
			PartDTO part = new PartDTO();
			part.setPartId(i + "");
			part.setPartName(i + "栏目" + i);
			List<ReturnNewsDTO> defaultNews = new ArrayList<ReturnNewsDTO>();
			for (int j = 0; j < 10; j++) {
				ReturnNewsDTO newsDTO = new ReturnNewsDTO();
				newsDTO.setContent(i + "新闻内容 ：" + j);
				newsDTO.setCreatedDate(new Date());
				newsDTO.setFavoriteDate(new Date());
				newsDTO.setNewsId(UUID.randomUUID().toString());
				newsDTO.setNewsPhoto("http://roll.sohu.com/20131224/n392327582.shtml");
				newsDTO.setNewsUrl("www.baidu.com");
				newsDTO.setTitle(i + "新闻标题 + ：" + j);
				newsDTO.setPartName(i + "栏目 ：" + i);
				defaultNews.add(newsDTO);
			}
			part.setDefaultNews(defaultNews);
			// Part 1 is left with no hot-spot list at all; every other part first gets four
			// entries.
			if (i != 1) {
				List<HotSpotNewsDTO> hotSpotNewsList = new ArrayList<HotSpotNewsDTO>();
				HotSpotNewsDTO hot = new HotSpotNewsDTO();
				hot.setHotSpotPhoto("http://img.example/images/blog/photo1.jpg");
				hot.setNewsTitle(i + "美女图片1");
				hotSpotNewsList.add(hot);
				HotSpotNewsDTO hot1 = new HotSpotNewsDTO();
				hot1.setHotSpotPhoto("http://img.example/images/blog/photo2.jpg");
				hot1.setNewsTitle(i + "美女图片2");
				hotSpotNewsList.add(hot1);
				HotSpotNewsDTO hot2 = new HotSpotNewsDTO();
				hot2.setHotSpotPhoto("http://img.example/images/blog/photo3.jpg");
				hot2.setNewsTitle(i + "美女图片3");
				hotSpotNewsList.add(hot2);
				HotSpotNewsDTO hot3 = new HotSpotNewsDTO();
				hot3.setHotSpotPhoto("http://img.example/images/blog/photo4.jpg");
				hot3.setNewsTitle(i + "美女图片4");
				hotSpotNewsList.add(hot3);
				part.setHotSpot(hotSpotNewsList);
			}
			// For part 3, the four-entry list set just above is replaced by this three-entry list.
			if (i == 3) {
				List<HotSpotNewsDTO> hotSpotNewsList = new ArrayList<HotSpotNewsDTO>();
				HotSpotNewsDTO hot = new HotSpotNewsDTO();
				hot.setHotSpotPhoto("http://img.example/images/blog/photo1.jpg");
				hot.setNewsTitle(i + "美女图片22");
				hotSpotNewsList.add(hot);
				HotSpotNewsDTO hot1 = new HotSpotNewsDTO();
				hot1.setHotSpotPhoto("http://img.example/images/blog/photo1.jpg");
				hot1.setNewsTitle(i + "美女图片222");
				hotSpotNewsList.add(hot1);
				HotSpotNewsDTO hot2 = new HotSpotNewsDTO();
				hot2.setHotSpotPhoto("http://img.example/images/blog/photo1.jpg");
				hot2.setNewsTitle(i + "美女图片2222");
				hotSpotNewsList.add(hot2);
				part.setHotSpot(hotSpotNewsList);
			}
			parts.add(part);
		}
		lists.setPartList(parts);
		lists.setPaperId(defaultPaperId);
		lists.setPaperName("美女报纸");
		lists.setResult(true);
		return lists;
	}

	/**
	 * Removes the part row together with its hot spots and news; the three deletes are not wrapped
	 * in a transaction, so each takes effect on its own.
	 */
	public void deletePart(String cPartId) {
		SQLiteDatabase db = getDb();
		db.delete("table_part", "partId = ?", new String[] { cPartId });
		db.delete("table_hot_news", "partId = ?", new String[] { cPartId });
		db.delete("table_news", "partId = ?", new String[] { cPartId });
	}

	/**
	 * Rewrites only the name, order status and order of the matching part; paperId and paperName
	 * are kept, and when no row matches, nothing is written.
	 */
	public void updatePart(PartDTO partDTO) {
		SQLiteDatabase db = getDb();
		ContentValues values = new ContentValues();
		values.put("partName", partDTO.getPartName());
		values.put("OrderStatus", partDTO.getOrderStatus());
		values.put("Orders", partDTO.getOrder());
		db.update("table_part", values, "partId = ?", new String[] { partDTO.getPartId() });
	}

	/**
	 * True when at least one part row has this id; the cursor's row count is the only thing
	 * checked.
	 */
	public boolean partListHasPartById(String partId) {
		SQLiteDatabase db = getDb();
		sqlString = "select * from table_part where partId =?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(partId) });
		boolean has = cursor != null && cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * Deleting by newsId before each insert moves an item already stored under another part into
	 * cPartId, and an id repeated in the list ends up as the last copy; a null or empty list
	 * writes nothing.
	 */
	public void insertNewsIntoPart(List<ReturnNewsDTO> news, String cPartId) {
		SQLiteDatabase db = getDb();
		if (news != null && news.size() != 0) {
			for (ReturnNewsDTO returnNewsDTO : news) {
				db.delete("table_news", "newsId = ?", new String[] { returnNewsDTO.getNewsId() });
				db.insert("table_news", null, bulidNewsValues(returnNewsDTO, cPartId, null));
			}
		}
	}

	// excep names a column to leave out ("newsId" when updating by newsId)
	private ContentValues bulidNewsValues(ReturnNewsDTO returnNewsDTO, String cPartId, String excep) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("commentCount", returnNewsDTO.getCommentCount());
		// Stores at most the first 200 characters of the content, for example 200 of a
		// 350-character text; null or empty content is stored as an empty string.
		String abstractContent = returnNewsDTO.getContent();
		if (TextUtils.isEmpty(abstractContent)) {
			abstractContent = "";
		} else if (returnNewsDTO.getContent().length() > 200) {
			abstractContent = returnNewsDTO.getContent().substring(0, 200);
		}
		contentValues.put("content", abstractContent);
		// The created and modified dates must be non-null, since getTime is called on both.
		contentValues.put("createDate", returnNewsDTO.getCreatedDate().getTime());
		contentValues.put("favoriteCount", returnNewsDTO.getFavoriteCount());
		contentValues.put("modifyDate", returnNewsDTO.getModifiedOn().getTime());
		// Leaving newsId out lets updateNews rewrite every other column while matching on the
		// existing id.
		if (excep == null || !excep.equals("newsId")) {
			contentValues.put("newsId", returnNewsDTO.getNewsId());
		}
		contentValues.put("newsPhoto", returnNewsDTO.getNewsPhoto());
		contentValues.put("newsUrl", returnNewsDTO.getNewsUrlNew());
		contentValues.put("onTop", returnNewsDTO.getOnTop());
		contentValues.put("partId", cPartId);
		contentValues.put("praisesCount", returnNewsDTO.getPraisesCount());
		contentValues.put("publishmethod", returnNewsDTO.getPublishMethod());
		contentValues.put("status", returnNewsDTO.getStatus());
		// Records when the row was written, not when the news was published; none of the readers
		// here read it back.
		contentValues.put("time", System.currentTimeMillis());
		contentValues.put("title", returnNewsDTO.getTitle());
		contentValues.put("viewCount", returnNewsDTO.getViewCount());
		return contentValues;
	}

	/**
	 * The paper's id and name are written onto every part row, which is how getPartListDTO
	 * recovers them.
	 */
	private ContentValues bulidPartValues(PartDTO partDTO, String paperId, String paperName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("OrderStatus", partDTO.getOrderStatus());
		contentValues.put("Orders", partDTO.getOrder());
		contentValues.put("paperId", paperId);
		contentValues.put("partId", partDTO.getPartId());
		contentValues.put("paperName", paperName);
		contentValues.put("partName", partDTO.getPartName());
		return contentValues;
	}

	/**
	 * The image URL goes into the newsPhoto column, and getPartHotSpotNewsDTO reads it back
	 * through setHotSpotPhoto.
	 */
	private ContentValues bulidHotNewsValues(HotSpotNewsDTO hot, String partId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("newsId", hot.getNewsId());
		contentValues.put("newsPhoto", hot.getNewsImageUrl());
		contentValues.put("newsUrl", hot.getNewsUrl());
		contentValues.put("partId", partId);
		contentValues.put("title", hot.getNewsTitle());
		contentValues.put("Content", hot.getContent());
		contentValues.put("ImageUrl", hot.getImageUrl());
		contentValues.put("URL", hot.getURL());
		contentValues.put("ADId", hot.getADId());
		return contentValues;
	}

	/**
	 * Replaces any row with this partId, even one stored under another paper, so the part ends up
	 * under paperId.
	 */
	public void insertPart(PartDTO partDTO, String paperId, String paperName) {
		SQLiteDatabase db = getDb();
		db.delete("table_part", "partId = ?", new String[] { partDTO.getPartId() });
		db.insert("table_part", null, bulidPartValues(partDTO, paperId, paperName));
	}

	/**
	 * Rewrites every column except newsId, including partId, so this can also move the item to
	 * another part; when no row has the id, nothing is inserted.
	 */
	public void updateNews(ReturnNewsDTO dto, String partId) {
		SQLiteDatabase db = getDb();
		db.update("table_news", bulidNewsValues(dto, partId, "newsId"), "newsId =? ",
				new String[] { dto.getNewsId() });
	}

	/**
	 * Sets the pinned flag that getPartReturnNewsDTO checks, where 1 puts the item in front of
	 * unpinned items.
	 */
	public void updateNewsOnTopStatus(String newsId, int onTop) {
		SQLiteDatabase db = getDb();
		// onTop is written into the SQL as an integer literal, and only newsId is bound as a
		// parameter.
		db.execSQL("update table_news set onTop =" + onTop + " where newsId =?", new Object[] { String.valueOf(newsId) });
	}

	/**
	 * Marks the item with status 4, which getNewsModifyType returns afterwards.
	 */
	public void updateNewsStatusType(String newsId) {
		SQLiteDatabase db = getDb();
		db.execSQL("update table_news set status =4 where newsId =?", new Object[] { String.valueOf(newsId) });
	}

	/**
	 * Returns 0 when no row matches, so a missing item cannot be told apart from one stored with
	 * status 0.
	 */
	public int getNewsModifyType(String newsId) {
		SQLiteDatabase db = getDb();
		sqlString = "select status from table_news where newsId =?";
		int type = 0;
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(newsId) });
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			type = cursor.getInt(cursor.getColumnIndex("status"));
		}
		cursor.close();
		return type;
	}

	/**
	 * Deletes the item from every part that holds it, since only newsId is matched.
	 */
	public void deleteNewsById(String newsId) {
		SQLiteDatabase db = getDb();
		db.delete("table_news", "newsId = ?", new String[] { newsId });
	}

	/**
	 * Replaces all part rows of the paper only when the new list is non-empty, so a null or empty
	 * list keeps the old parts; the news and hot-spot rows of removed parts stay in place.
	 */
	public void insertPartList(final PartListDTO partListDTO) {
		if (partListDTO != null) {
			List<PartDTO> parts = partListDTO.getPartList();
			if (parts != null && parts.size() != 0) {
				SQLiteDatabase db = getDb();
				db.delete("table_part", "paperId = ? ", new String[] { partListDTO.getPaperId() });
				Log.e("HomePaperActivity", "插入的数据长度：" + parts.size());
				for (PartDTO partDTO : parts) {
					db.insert("table_part", null, bulidPartValues(partDTO, partListDTO.getPaperId(), partListDTO.getPaperName()));
				}
			}
		}

	}

	/**
	 * Unlike insertPartList, the delete runs before the empty check, so passing null or an empty
	 * list clears the part's hot spots.
	 */
	public void insertHotNewsIntoPart(List<HotSpotNewsDTO> hots, String partId) {
		SQLiteDatabase db = getDb();
		db.delete("table_hot_news", "partId = ? ", new String[] { partId });
		if (hots != null && hots.size() != 0) {
			for (HotSpotNewsDTO hot : hots) {
				db.insert("table_hot_news", null, bulidHotNewsValues(hot, partId));
			}
		}
	}

	public void deleteHotNewsByPartId(String partId) {
		SQLiteDatabase db = getDb();
		db.delete("table_hot_news", "partId = ? ", new String[] { partId });
	}

	/**
	 * The query has no ORDER BY, so the entries come back in whatever order SQLite returns them.
	 */
	public List<HotSpotNewsDTO> getPartHotSpotNewsDTO(String partId) {
		SQLiteDatabase db = getDb();
		List<HotSpotNewsDTO> hots = new ArrayList<HotSpotNewsDTO>();
		sqlString = "select * from table_hot_news where partId = ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(partId) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HotSpotNewsDTO hot = new HotSpotNewsDTO();
				String newsId = cursor.getString(cursor.getColumnIndex("newsId"));
				String newsPhoto = cursor.getString(cursor.getColumnIndex("newsPhoto"));
				String newsUrl = cursor.getString(cursor.getColumnIndex("newsUrl"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String Content = cursor.getString(cursor.getColumnIndex("Content"));
				String URL = cursor.getString(cursor.getColumnIndex("URL"));
				String ImageUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"));
				String ADId = cursor.getString(cursor.getColumnIndex("ADId"));
				hot.setNewsId(newsId);
				hot.setHotSpotPhoto(newsPhoto);
				hot.setNewsTitle(title);
				hot.setNewsUrl(newsUrl);
				hot.setContent(Content);
				hot.setImageUrl(ImageUrl);
				hot.setURL(URL);
				hot.setADId(ADId);
				hots.add(hot);
			}
		}
		cursor.close();
		return hots;
	}

	/**
	 * Both ids must match; with no match, an empty DTO is returned rather than null, and newsId is
	 * taken from the argument, not the row.
	 */
	public ReturnNewsDTO getReturnNews(String partId, String newsId) {
		SQLiteDatabase db = getDb();
		ReturnNewsDTO newsDTO = new ReturnNewsDTO();
		sqlString = "select * from table_news where partId = ? and newsId = ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(partId), String.valueOf(newsId) });
		if (cursor != null && cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
			int favoriteCount = cursor.getInt(cursor.getColumnIndex("favoriteCount"));
			int praisesCount = cursor.getInt(cursor.getColumnIndex("praisesCount"));
			int viewCount = cursor.getInt(cursor.getColumnIndex("viewCount"));
			int onTop = cursor.getInt(cursor.getColumnIndex("onTop"));
			int publishmethod = cursor.getInt(cursor.getColumnIndex("publishmethod"));
			String newsPhoto = cursor.getString(cursor.getColumnIndex("newsPhoto"));
			String newsUrl = cursor.getString(cursor.getColumnIndex("newsUrl"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			long createDate = cursor.getLong(cursor.getColumnIndex("createDate"));
			long modifyDate = cursor.getLong(cursor.getColumnIndex("modifyDate"));
			newsDTO.setCommentCount(commentCount);
			newsDTO.setContent(content);
			newsDTO.setFavoriteCount(favoriteCount);
			try {
				newsDTO.setCreatedDate(new Date(createDate));
				newsDTO.setModifiedOn(new Date(modifyDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			newsDTO.setNewsId(newsId);
			newsDTO.setNewsPhoto(newsPhoto);
			newsDTO.setNewsUrl(newsUrl);
			newsDTO.setOnTop(onTop);
			newsDTO.setPraisesCount(praisesCount);
			newsDTO.setPublishMethod(publishmethod);
			newsDTO.setStatus(status);
			newsDTO.setTitle(title);
			newsDTO.setViewCount(viewCount);
		}
		cursor.close();
		return newsDTO;
	}

}

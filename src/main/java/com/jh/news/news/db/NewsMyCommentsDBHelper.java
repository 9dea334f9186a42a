/*
 * Keeps a local copy of the current user's own news comments in a SQLite table. The constructor
 * opens a writable database once and every method reuses that handle. saveComments maps each
 * comment to a row through orgInputData, adding the current user's id and name; getComments reads
 * the current user's rows back, newest first, and deleteComment drops rows by comment id. One
 * shared instance comes from getInstance.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnCommentDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论信息缓存
 * 
 */
public class NewsMyCommentsDBHelper extends SQLiteOpenHelper {


	private static final String DB_NAME = "mycomments.db";
	private static final String TABLE_NAME = "mycomments";
	private static final String TAG = "sql";
	private static final String UserId ="UserId";
	private static final String UserName ="UserName";
	private static final String ReplyCount ="ReplyCount";
	private static final String CommentId ="CommentId";
	private static final String Comment_newSId ="Comment_newSId";//新闻id
	private static final String CommentContent ="CommentContent";
	private static final String CommentTime ="CommentTime";
	private static final String CommentTitle ="CommentTitle";
	/**
	 * Used both to write and to parse CommentTime; the fields are fixed width from year down to
	 * fraction, so sorting the stored text matches time order.
	 */
	private static final String DataFormatPatten = "yyyy/MM/dd HH:mm:ss:SSSS";


	/**
	 * Opened in the constructor and held for the helper's lifetime; no method here closes it.
	 */
	SQLiteDatabase database;
	private Context context;

	public NewsMyCommentsDBHelper(Context ctx) {
		super(ctx, DB_NAME, null, 1);
		context = ctx;
		database = this.getWritableDatabase();
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE  IF NOT EXISTS mycomments (CommentId varchar(64),CommentTitle varchar(64),CommentContent varchar(512),CommentTime varchar(32),Comment_newSId varchar(32),UserName varchar(32),UserId varchar(32),ReplyCount Integer(8))");
			


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	
	private ContentValues orgInputData(ReturnCommentDTO comment){
		ContentValues values = new ContentValues();
		values.put(CommentId, comment.getCommentId());
		values.put(CommentContent, comment.getContent());
		values.put(CommentTime, DateUtils.dealDate2String(comment.getCommentTime(), DataFormatPatten));
		values.put(CommentTitle, comment.getNewsTitle());
		values.put(Comment_newSId, comment.getNewsId());
		// The name comes from the signed-in user, not from the comment; when it is null or empty
		// the comment's location plus "用户" is stored instead.
		String userName = NewsApplication.getCurrentUser().getReturnUserDTO().getUserName();
		if(userName != null && !userName.equals("")){
			values.put(UserName, userName);
		}else{
			
			values.put(UserName, comment.getLocation() + "用户");
		}
		// The row is tagged with the current user id, which getComments filters on.
		values.put(UserId, ContextDTO.getUserId());
		values.put(ReplyCount, comment.getReplyCount());
		return values;
	}
	/**
	 * Rows are inserted without checking for an existing CommentId and the table has no unique
	 * key, so saving the same comment twice leaves two rows.
	 */
	public void saveComments(List<ReturnCommentDTO> commentList){
		if(commentList==null||commentList.isEmpty()){
			return ;
		}
		
		for(ReturnCommentDTO commnet:commentList){
			database.insert(TABLE_NAME, null, orgInputData(commnet));
		}
	}
	public List<ReturnCommentDTO> getComments(){
		List<ReturnCommentDTO> listComment = new ArrayList<ReturnCommentDTO>();
		
        String userId = ContextDTO.getUserId();
		Cursor cursor = database.query(TABLE_NAME, null, UserId+" = ?", 
					new String[] {userId}, null, null, CommentTime+" DESC");
		// An empty result returns the empty list.
		if(cursor==null||cursor.getCount()==0){
			return listComment;
		}
		while(cursor.moveToNext()){
			int mCommentIdIndex = cursor.getColumnIndex(CommentId);
			int mCommentNewsIDIndex = cursor.getColumnIndex(Comment_newSId);
			int mCommentContentIndex = cursor.getColumnIndex(CommentContent);
			int mCommentTimeIdIndex = cursor.getColumnIndex(CommentTime);
			int mCommentTitleIndex = cursor.getColumnIndex(CommentTitle);
			int mUserNameIndex = cursor.getColumnIndex(UserName);
			int mUserIdIndex = cursor.getColumnIndex(UserId);
			int mReplyCountIndex = cursor.getColumnIndex(ReplyCount);
			
			ReturnCommentDTO mComment = new ReturnCommentDTO();
			mComment.setUserName(cursor.getString(mUserNameIndex));
			mComment.setUserId(cursor.getString(mUserIdIndex));
			mComment.setReplyCount(cursor.getInt(mReplyCountIndex));
			mComment.setNewsId(cursor.getString(mCommentNewsIDIndex));
			mComment.setContent(cursor.getString(mCommentContentIndex));
			mComment.setCommentTime(DateUtils.dealString2Date(cursor.getString(mCommentTimeIdIndex) , DataFormatPatten));
			mComment.setNewsTitle((cursor.getString(mCommentTitleIndex)));
			mComment.setCommentId(cursor.getString(mCommentIdIndex));
			listComment.add(mComment);
		}
		return listComment;
	}
	
	
	public void deleteComment(String commnetID) {
		// Deletes every row with this comment id, whichever user stored it.
		database.delete(TABLE_NAME, CommentId+" = ?", 
				new String[]{commnetID});
	}

	
	private static NewsMyCommentsDBHelper mInstance = null;

	/**
	 * Lazily builds one helper on the application context, which opens the database immediately;
	 * the check is not synchronized.
	 */
	public static NewsMyCommentsDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NewsMyCommentsDBHelper(NewsApplication.getInstance());
		}
		return mInstance;
	}

}

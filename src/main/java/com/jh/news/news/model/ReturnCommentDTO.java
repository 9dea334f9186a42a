/*
 * Carries one comment with the replies under it, and can delete itself on the server.
 * queryDeleteComment clears Result and posts the comment id from a new thread. It then sets Result
 * from the reply's success flag and hands control back through the caller's runnable on the UI
 * thread, where Result is read. The same object is therefore written by the worker thread and read
 * on the UI thread.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条评论（服务器的ReturnCommentDTO）：我的评论、新闻的评论列表、回复和发表评论的应答都用它。
 * CommentTime为"/Date(毫秒)/"；Location为城市，GeographicInformation为显示的地点；
 * ReplyComments为该评论的回复（旧的在前），CommentCount为所在新闻的评论总数（发表后刷新用）。
 * Result只由queryDeleteComment设置
 */
public class ReturnCommentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String CommentId;
	private String NewsId;
	private String NewsTitle;
	private String Content;
	private Date CommentTime;
	private String UserId;
	private String UserName;
	private String UserPhoto;
	private String Location;
	private String GeographicInformation;
	private int ReplyCount;
	private int CommentCount;
	private List<ReturnCommentDTO> ReplyComments = new ArrayList<ReturnCommentDTO>();
	private boolean Result;

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		this.CommentId = commentId;
	}

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.NewsTitle = newsTitle;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public Date getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(Date commentTime) {
		this.CommentTime = commentTime;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.UserPhoto = userPhoto;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		this.Location = location;
	}

	public String getGeographicInformation() {
		return GeographicInformation;
	}

	public void setGeographicInformation(String geographicInformation) {
		this.GeographicInformation = geographicInformation;
	}

	public int getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(int replyCount) {
		this.ReplyCount = replyCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.CommentCount = commentCount;
	}

	public List<ReturnCommentDTO> getReplyComments() {
		// A fresh empty list is stored here when the field is null, so callers can add or iterate
		// replies without a null check.
		if (ReplyComments == null) {
			ReplyComments = new ArrayList<ReturnCommentDTO>();
		}
		return ReplyComments;
	}

	public void setReplyComments(List<ReturnCommentDTO> replyComments) {
		this.ReplyComments = replyComments;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	/**
	 * 在服务器上删除这条评论（只能删除自己的），Result为是否成功；runnable在UI线程执行，context为null时不执行
	 */
	public void queryDeleteComment(final Activity context, final Runnable runnable) {
		// Result is cleared before the request starts, so a request that fails or throws leaves it
		// false when the runnable runs.
		Result = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JsonObject jsonObject = new JsonObject();
					// Only the comment id is sent, as the JSON body {"commentId": CommentId}.
					jsonObject.addProperty("commentId", CommentId);
					String response = ContextDTO.getWebClient().request(
							HttpUtil.URL_DELETE_COMMENT, jsonObject.toString());
					ReturnInfoDTOExt info = GsonUtil.parseMessage(response,
							ReturnInfoDTOExt.class);
					// A null parse, from an empty or unreadable reply, counts as failure just like
					// a reply whose success flag is false.
					Result = info != null && info.isIsSuccess();
				} catch (Exception e) {
					// Any failure, including a missing web client, is only logged. Control still
					// reaches the callback below.
					e.printStackTrace();
				}
				// The runnable is posted on failure as well, so the UI must check isResult().
				// Without both an Activity and a runnable, nothing is called back.
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		}).start();
	}
}

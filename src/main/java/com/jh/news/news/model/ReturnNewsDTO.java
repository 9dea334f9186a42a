/*
 * Represents one news item as lists, favorites and the cache pass it around, and runs that item's
 * own server calls. The two async queries each start a bare thread, write their result into this
 * object (returnCommentsDTO, or ShortUrl and Result), and then post the caller's runnable to the
 * UI thread, which reads those fields back. queryHtml instead blocks, so it must be called off the
 * UI thread. equals and hashCode compare NewsId without regard to case, so lists and sets treat
 * differently cased ids as one item.
 */
package com.jh.news.news.model;

import android.app.Activity;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 一条新闻（列表项）。Status：服务器给出1为已修改、2为已删除，本地4为已读；OnTop为1时置顶；
 * PublishMethod：1音频、2视频、4两者都有
 */
public class ReturnNewsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String NewsId;
	private String Title;
	private String Content;
	private String NewsPhoto;
	private String NewsUrl;
	private Date CreatedDate;
	private Date ModifiedOn;
	private Date FavoriteDate;
	private int OnTop;
	private int Status;
	private int PublishMethod;
	private int CommentCount;
	private int FavoriteCount;
	private int PraisesCount;
	private int ViewCount;
	private String PartName;
	private String PaperName;
	/**
	 * 多种含义：已收藏，或已取得短地址
	 */
	private boolean Result;
	private String Error;
	private String ShortUrl;
	/**
	 * 客户端取得的评论，不随新闻保存或传送
	 */
	private transient ReturnCommentsDTO returnCommentsDTO;

	public ReturnNewsDTO() {
	}

	/**
	 * Copies the fields a default news row carries. FavoriteDate, PaperName, Result, Error,
	 * ShortUrl and the comments are left unset.
	 */
	public ReturnNewsDTO(DefaultNewsDTO news) {
		this.NewsId = news.getNewsId();
		this.Title = news.getTitle();
		this.Content = news.getContent();
		this.NewsPhoto = news.getNewsPhoto();
		this.NewsUrl = news.getNewsUrl();
		this.CreatedDate = news.getCreatedDate();
		this.ModifiedOn = news.getModifiedOn();
		this.OnTop = news.getOnTop();
		this.Status = news.getStatus();
		this.PublishMethod = news.getPublishMethod();
		this.CommentCount = news.getCommentCount();
		this.FavoriteCount = news.getFavoriteCount();
		this.PraisesCount = news.getPraisesCount();
		this.ViewCount = news.getViewCount();
		this.PartName = news.getPartName();
	}

	/**
	 * 热点中的新闻：标题为NewsTitle，图片为HotSpotPhoto
	 */
	public ReturnNewsDTO(HotSpotNewsDTO news) {
		// A hot spot supplies only the id, title, body, photo and link. The dates therefore stay
		// null, and the counters, OnTop, Status and PublishMethod stay 0.
		this.NewsId = news.getNewsId();
		this.Title = news.getNewsTitle();
		this.Content = news.getContent();
		this.NewsPhoto = news.getHotSpotPhoto();
		this.NewsUrl = news.getNewsUrl();
	}

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getNewsPhoto() {
		return NewsPhoto;
	}

	public void setNewsPhoto(String newsPhoto) {
		this.NewsPhoto = newsPhoto;
	}

	/**
	 * 列表中显示的图片地址
	 */
	public String getNewsPhotoURL() {
		return NewsPhoto;
	}

	public String getNewsUrl() {
		return NewsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.NewsUrl = newsUrl;
	}

	/**
	 * 原文地址，也是缓存中保存的地址（setNewsUrl还原）
	 */
	public String getNewsUrlNew() {
		return NewsUrl;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.CreatedDate = createdDate;
	}

	public Date getModifiedOn() {
		return ModifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		this.ModifiedOn = modifiedOn;
	}

	public Date getFavoriteDate() {
		return FavoriteDate;
	}

	public void setFavoriteDate(Date favoriteDate) {
		this.FavoriteDate = favoriteDate;
	}

	public int getOnTop() {
		return OnTop;
	}

	public void setOnTop(int onTop) {
		this.OnTop = onTop;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public int getPublishMethod() {
		return PublishMethod;
	}

	public void setPublishMethod(int publishMethod) {
		this.PublishMethod = publishMethod;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.CommentCount = commentCount;
	}

	public int getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.FavoriteCount = favoriteCount;
	}

	public int getPraisesCount() {
		return PraisesCount;
	}

	public void setPraisesCount(int praisesCount) {
		this.PraisesCount = praisesCount;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		this.ViewCount = viewCount;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		this.PartName = partName;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		this.PaperName = paperName;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	/**
	 * queryShareURL取得的短地址
	 */
	public String getShortUrl() {
		return ShortUrl;
	}

	/**
	 * 新闻的评论（queryRefreshNewsCommentList取得），不为null
	 */
	public ReturnCommentsDTO getReturnCommentsDTO() {
		// Created on first use, so the UI can read counts before any query has finished. Because
		// the field is transient, it is null again after deserialization and gets recreated here.
		if (returnCommentsDTO == null) {
			returnCommentsDTO = new ReturnCommentsDTO();
		}
		return returnCommentsDTO;
	}

	public void setReturnCommentsDTO(ReturnCommentsDTO returnCommentsDTO) {
		this.returnCommentsDTO = returnCommentsDTO;
	}

	/**
	 * 新闻页的地址：缓存文件的键，也是WebView的历史地址。没有NewsUrl时为文章的公开页
	 */
	public String getNewsUrlWithAdd() {
		// An empty string counts as missing too. For example, a null NewsUrl with NewsId "42"
		// gives URL_BASE + "/view/Index?id=42".
		if (!TextUtils.isEmpty(NewsUrl)) {
			return NewsUrl;
		}
		return HttpUtil.URL_BASE + "/view/Index?id=" + NewsId;
	}

	/**
	 * 取新闻正文的HTML（在工作线程中调用），失败时为""
	 */
	public String queryHtml(Activity activity) {
		// The request body is the JSON {"newsId": NewsId}, built from this map by GsonUtil.format.
		Map<String, String> req = new HashMap<String, String>();
		req.put("newsId", NewsId);
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String html = client.request(HttpUtil.URL_QUERY_NEWS_HTML, GsonUtil.format(req));
			// A null reply becomes "", so callers test for an empty string, never for null.
			return html == null ? "" : html;
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 在后台取新闻的第page页评论（每页20条）放入getReturnCommentsDTO()，失败时其Result为false；之后在主线程运行runnable
	 */
	public void queryRefreshNewsCommentList(final Activity activity, final int page, final Runnable runnable) {
		// Each call starts its own thread, so two quick calls run in parallel and whichever reply
		// arrives last ends up in returnCommentsDTO.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ReturnCommentsDTO comments = null;
				Map<String, Object> req = new HashMap<String, Object>();
				req.put("newsId", NewsId);
				req.put("pageIndex", page);
				req.put("pageSize", Configure.PAGESIZE);
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					String res = client.request(HttpUtil.URL_QUERY_NEWS_COMMENTS, GsonUtil.format(req));
					comments = GsonUtil.parseMessage(res, ReturnCommentsDTO.class);
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// On success the whole page replaces the stored one, so earlier pages are not kept
				// here. On failure the old comments stay in place and only their Result is set to
				// false.
				if (comments != null) {
					returnCommentsDTO = comments;
				} else {
					getReturnCommentsDTO().setResult(false);
				}
				// This runs after a failure too. The runnable tells the cases apart through
				// getReturnCommentsDTO().isResult().
				activity.runOnUiThread(runnable);
			}
		}).start();
	}

	/**
	 * 在后台取分享用的短地址放入getShortUrl()，取得时Result为true；之后在主线程运行runnable
	 */
	public void queryShareURL(final Activity activity, final Runnable runnable, final String longUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String shortUrl = null;
				Map<String, String> req = new HashMap<String, String>();
				req.put("newsId", NewsId);
				req.put("url", longUrl);
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					String res = client.request(HttpUtil.URL_QUERY_SHARE_URL, GsonUtil.format(req));
					// The reply is parsed as a bare JSON string. An exception or a null parse
					// leaves shortUrl null.
					shortUrl = GsonUtil.parseMessage(res, String.class);
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// Both fields are written even when the query fails, so a short URL from an
				// earlier call is cleared. Result also serves as the favorite flag, and it is
				// overwritten here either way.
				ShortUrl = shortUrl;
				Result = !TextUtils.isEmpty(shortUrl);
				activity.runOnUiThread(runnable);
			}
		}).start();
	}

	/**
	 * 同一条新闻（按NewsId）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ReturnNewsDTO)) {
			return false;
		}
		String id = ((ReturnNewsDTO) o).NewsId;
		// Ids are compared without regard to case, so "AB12" equals "ab12". Two items that both
		// lack an id are equal to each other.
		return NewsId == null ? id == null : NewsId.equalsIgnoreCase(id);
	}

	@Override
	public int hashCode() {
		// The id is lower-cased so that ids differing only in case hash alike, as equals needs.
		return NewsId == null ? 0 : NewsId.toLowerCase().hashCode();
	}
}

/*
 * Builds every news and revelation endpoint as a constant when the class is initialized. Each one
 * is the app address from AddressConfig with trailing slashes removed, then one of two service
 * paths, then the operation name. The address is read only once. A later change in AddressConfig
 * does not reach these constants, and getAPPAddress must return non-null before HttpUtil is first
 * used.
 */
package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * 新闻服务的地址，由设置中的应用服务地址（AddressConfig）组成
 */
public class HttpUtil {

	/** 新闻服务的根地址，不以"/"结尾 */
	public static final String URL_BASE = AddressConfig.getInstance().getAPPAddress().replaceAll("/+$", "");

	/**
	 * The base has no trailing slash and each service path ends in "/", so every endpoint is a
	 * plain concatenation. For example, a base "app//" becomes "app", which gives
	 * "app/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryNews".
	 */
	private static final String NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/";
	/**
	 * Revelation endpoints share the same base and differ only in this service path.
	 */
	private static final String REVELATION = URL_BASE + "/Pelmedor.AMP.News.SV.RevelationSV.svc/";

	/** 应用包的主题与启动图 */
	public static final String GetAppPackFaceStartImg = NEWS + "GetAppPackFaceStartImg";
	/** 在线人数 */
	public static final String QUERY_ONLINE_NUMBER = NEWS + "QueryOnlineNumber";
	/** 栏目中已缓存新闻的修改 */
	public static final String URL_SYNC_NEWS = NEWS + "SyncNews";
	/** 栏目新闻，按时间分页 */
	public static final String URL_QUERY_NEWS = NEWS + "QueryNews";
	/** 栏目中修改、删除的新闻 */
	public static final String URL_QUERYMODIFY_NEWS = NEWS + "QueryModifyNews";
	/** 新闻正文（HTML） */
	public static final String URL_QUERY_NEWS_HTML = NEWS + "QueryNewsHtml";
	/** 新闻的分享链接 */
	public static final String URL_QUERY_SHARE_URL = NEWS + "QueryShareUrl";
	/** 搜索新闻 */
	public static final String URL_SEARCH_NEWS = NEWS + "SearchNews";
	/** 新闻的评论，分页 */
	public static final String URL_QUERY_NEWS_COMMENTS = NEWS + "QueryNewsComments";
	/** 发表评论或回复 */
	public static final String URL_POST_COMMENT = NEWS + "PostComment";
	/** 删除自己的评论 */
	public static final String URL_DELETE_COMMENT = NEWS + "DeleteComment";
	/** 评论的回复 */
	public static final String URL_QUERY_NEWS_REPLY = NEWS + "QueryNewsReply";
	/** 我的评论，按时间分页（gzip） */
	public static final String URL_QUERY_MYCOMMENTS = NEWS + "QueryMyCommentsByTime";
	/** 我的评论中有新回复、已删除的 */
	public static final String URL_SYNC_MYCOMMENTS = NEWS + "SyncMyComments";
	/** 我的评论 */
	public static final String URL_QUERY_MY_COMMENTS = NEWS + "QueryMyComments";
	/** 清空我的评论 */
	public static final String URL_MANAGE_CLEAR_COMMENTS = NEWS + "ClearComments";
	/** 我的收藏 */
	public static final String URL_QUERY_MY_FAVOURITES = NEWS + "QueryMyFavourites";
	/** 收藏 */
	public static final String URL_MANAGE_ADD_TO_FAVOURITE = NEWS + "AddToFavourite";
	/** 取消收藏 */
	public static final String URL_MANAGE_REMOVE_FAVOURITE = NEWS + "RemoveFavourite";
	/** 是否已收藏 */
	public static final String URL_GET_COLLECT_STATE = NEWS + "GetCollectState";
	/** 用户信息与天气 */
	public static final String URL_QUERY_APPUSER_INFO = NEWS + "QueryAppUserInfo";
	/** 修改用户信息 */
	public static final String URL_UPDATE_USER_INFO = NEWS + "UpdateUserInfo";
	/** 上传头像 */
	public static final String URL_MANAGE_POST_USER_PHOTO = NEWS + "PostUserPhoto";
	/** 报纸排序 */
	public static final String URL_MANAGE_PAPER_ORDER = NEWS + "ManagePaperOrder";

	/** 发送爆料 */
	public static final String SEND_REVELATIONS = REVELATION + "SendRevelation";
	/** 爆料，按时间分页 */
	public static final String QUERY_REVELATIONS = REVELATION + "QueryRevelations";
	/** 删除全部爆料 */
	public static final String DELETE_ALL_REVELATIONS = REVELATION + "DeleteAllRevelations";
	/** 删除一条爆料 */
	public static final String DELETE_REVELATIONS = REVELATION + "DeleteRevelations";
	/** 爆料的提示文字 */
	public static final String GET_AUTO_CONTENT_BY_APPID = REVELATION + "GetAutoContentByAppId";
}

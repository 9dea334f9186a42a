package com.jh.news.com.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.news.model.ReturnPartDTO;

/**
 * 运行时缓存：当前日期、当前报刊和栏目、用户的报刊。
 * 与Configure（常量和共享列表）不同，这里只放会变的当前状态。
 */
public class ConfigureCache {

	/** 当前日期（进入报刊页面时取的） */
	public static Date CreenDate;

	/** 从外部指定打开的报刊 */
	public static ReturnPaperDTO UserPaper;

	/** 用户订阅的报刊，paperId为键 */
	public static Map<String, ReturnPaperDTO> UserPapers = new HashMap<String, ReturnPaperDTO>();

	/** 用户新订阅、尚未同步的报刊，paperId为键 */
	public static Map<String, ReturnPaperDTO> UserNewPapers = new HashMap<String, ReturnPaperDTO>();

	/** 当前报刊 */
	public static ReturnPaperDTO CreenNewPage;

	/** 当前栏目 */
	public static ReturnPartDTO CreenReturnPart;
}

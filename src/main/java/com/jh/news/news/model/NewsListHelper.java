/*
 * Runs a keyword search on a new thread for each call, sending keyword and a count of 20 as JSON
 * and parsing the reply into ReturnNewsListDTO. The result replaces the field before the runnable
 * is posted to the UI thread. The caller then reads it through getReturnNewsListDTO.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新闻搜索：按关键字取最新的20条新闻，结果在getReturnNewsListDTO()的NewsInfoDTOs中
 */
public class NewsListHelper {

	private static final int SEARCH_COUNT = 20;

	private ReturnNewsListDTO returnNewsListDTO = new ReturnNewsListDTO();

	public NewsListHelper() {
	}

	/**
	 * 搜索结果，成功时isResult()为true，NewsInfoDTOs不为null
	 */
	public ReturnNewsListDTO getReturnNewsListDTO() {
		return returnNewsListDTO;
	}

	/**
	 * 在后台按关键字搜索新闻，之后在主线程运行runnable
	 */
	public void querySearchNewsSpecil(final Activity activity, final String keyword, final Runnable runnable) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays null on a request failure, a parse failure, or a null from the parser; all
				// three end up as a failed result.
				ReturnNewsListDTO result = null;
				Map<String, Object> req = new HashMap<String, Object>();
				req.put("keyword", keyword);
				req.put("count", SEARCH_COUNT);
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					String res = client.request(HttpUtil.URL_SEARCH_NEWS, GsonUtil.format(req));
					result = GsonUtil.parseMessage(res, ReturnNewsListDTO.class);
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (result == null) {
					result = new ReturnNewsListDTO();
					result.setResult(false);
				} else {
					// A reply without a list still counts as success, with an empty list.
					if (result.getNewsInfoDTOs() == null) {
						result.setNewsInfoDTOs(new ArrayList<ReturnNewsDTO>());
					}
					result.setResult(true);
				}
				// When searches overlap, whichever finishes last leaves its result here.
				returnNewsListDTO = result;
				activity.runOnUiThread(runnable);
			}
		}).start();
	}
}

/*
 * Answers whether the current user has praised a news item, reading the local PraiseDB cache first
 * and asking the server only when no usable flag is cached. A server answer is written back to the
 * cache whether it is praised or not, so a second query for the same app, user and item is served
 * locally. The answer is kept in hasPraise and passed with the list position to the callback in
 * success.
 */
package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.QueryReturnInfo;
import com.jh.news.praise.preferences.PraiseDB;
import com.jh.util.GsonUtil;

public class QueryPraiseTask extends BaseTask {

	private QueryReturnInfo result; // 返回信息

	private IQueryCallback callback;
	private String newsId;
	private int position;
	/**
	 * Read by success(). Without a session the task fails instead, so no answer is given.
	 */
	boolean hasPraise;

	public QueryPraiseTask(int position, IQueryCallback callback, String newsId) {
		this.position = position;
		this.callback = callback;
		this.newsId = newsId;
	}

	@Override
	public void doTask() throws JHException {
		try {
			PraiseDB praiseDb = PraiseDB.getInstance(AppSystem.getInstance()
					.getContext());

			int resultFlag = praiseDb.getSaveStatus(AppSystem.getInstance()
					.getAppId(), ContextDTO.getUserId(), newsId);
			// getSaveStatus yields PRAISE (1) or NOPRAISE (0) for a cached row; any other value,
			// such as NOCACHE (-1) for an item never seen, falls through to the network request.
			if (resultFlag == PraiseDB.PRAISE) {
				hasPraise = true;
			} else if (resultFlag == PraiseDB.NOPRAISE) {
				hasPraise = false;
			} else {
				JHHttpClient client = ContextDTO.getWebClient();
				QueryReq req = new QueryReq();
				req.setAppId(AppSystem.getInstance().getAppId());
				req.setNewsId(newsId);
				req.setUserId(ContextDTO.getUserId());

				String reqString = GsonUtil.format(req);

				String resultString = client.request(HttpUtil.URL_BASE
						+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryPraises",
						reqString);

				result = GsonUtil.parseMessage(resultString,
						QueryReturnInfo.class);
				hasPraise = result.isData();

				// A negative answer is cached too: removePraise stores a NOPRAISE row rather than
				// leaving the entry absent, so the next lookup returns false without contacting
				// the server.
				if (hasPraise) {
					praiseDb.addPraise(AppSystem.getInstance().getAppId(),
							ContextDTO.getUserId(), newsId);
				} else {
					praiseDb.removePraise(AppSystem.getInstance().getAppId(),
							ContextDTO.getUserId(), newsId);
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.success(position, hasPraise);
		}
	}

}

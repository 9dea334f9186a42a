/*
 * Runs as a BaseTask body. doTask fetches the default paper's front page, and only a reply with a
 * column list is stored in the database and marked successful. getReturnPartListDTO() can then be
 * read from the success callback.
 */
package com.jh.news.news.utils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.news.news.model.ReturnPartListDTO;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 取报纸的首页（热点、栏目及各栏目的默认新闻），成功后保存栏目与新闻。子类可覆盖finish()，在处理结果前隐藏加载提示
 */
public class QueryFirstPartTask extends BaseTask {

	public static final String URL_QUERY_RECOMMAND = HttpUtil.URL_BASE
			+ "/Pelmedor.AMP.News.SV.STNewsSV.svc/INewsStageTwo/QueryRecommand";

	private ReturnPartListDTO returnPartListDTO;

	public QueryFirstPartTask() {
	}

	@Override
	public void doTask() throws JHException {
		String paperId = NewsApplication.getDefaultNewsId();
		Map<String, String> req = new HashMap<String, String>();
		req.put("paperId", paperId);
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// Thirty-second connect and read timeouts are set on the client returned above, before
			// the request is made.
			client.setConnectTimeout(30000);
			client.setReadTimeout(30000);
			// The reply is requested with gzip and parsed straight into the DTO. A null parse
			// falls to the failure branch below.
			String res = client.requestGzip(URL_QUERY_RECOMMAND, GsonUtil.format(req));
			returnPartListDTO = GsonUtil.parseMessage(res, ReturnPartListDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// A missing web client is rethrown as the task's exception. Missing data, by contrast,
			// ends the task normally with the failure flag set.
			throw new JHException(e);
		}
		if (returnPartListDTO == null || returnPartListDTO.getPartList() == null) {
			setSuccessFlag(false);
			setErrorMessage("获取数据失败");
			return;
		}
		// The columns and news are stored under the paper id that was queried, before the success
		// flag is set.
		ColumnDBHelper.getInstance().insertReturnNews(returnPartListDTO, paperId);
		setSuccessFlag(true);
	}

	public ReturnPartListDTO getReturnPartListDTO() {
		return returnPartListDTO;
	}

	/**
	 * 任务结束时（成功或失败）由子类调用
	 */
	protected void finish() {
	}
}

/*
 * Withdraws the current user's praise for one news item on the server and, once the server reports
 * success, stores a not-praised flag for it in the local PraiseDB cache. It mirrors the add task:
 * the same request body goes to the RemovePraises endpoint, and the outcome and server message are
 * kept on the task. The fail and success overrides report the list position to the optional
 * callback.
 */
package com.jh.news.praise.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.praise.model.QueryReq;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.praise.preferences.PraiseDB;
import com.jh.util.GsonUtil;

public class RemovePraiseTask extends BaseTask {

	private IRemovePraiseCallback callback;
	private int position;
	private String newsId;
	private ReturnInfoDTOExt resultDtoExt;

	public RemovePraiseTask(int position, IRemovePraiseCallback callback,
			String newsId) {
		this.position = position;
		this.callback = callback;
		this.newsId = newsId;

	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			QueryReq req = new QueryReq();
			req.setAppId(AppSystem.getInstance().getAppId());
			req.setNewsId(newsId);
			req.setUserId(ContextDTO.getUserId());

			String reqString = GsonUtil.format(req);

			String resultString = client.request(HttpUtil.URL_BASE
					+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/RemovePraises",
					reqString);

			resultDtoExt = GsonUtil.parseMessage(resultString,
					ReturnInfoDTOExt.class);
			setSuccessFlag(resultDtoExt.isIsSuccess());
			// removePraise writes a NOPRAISE row rather than just deleting the entry, so a later
			// query task answers false from the cache without a request.
			if (resultDtoExt.isIsSuccess()) {
				PraiseDB praiseDb = PraiseDB.getInstance(AppSystem.getInstance()
						.getContext());

				praiseDb.removePraise(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(), newsId);
			} else {
                setErrorMessage(resultDtoExt.getMessage());
            }
		} catch (ContextDTO.UnInitiateException e) {
			// Without a session nothing was sent, so the task fails.
			e.printStackTrace();
			throw new JHException(e);
		}

	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null)
			callback.fail(position, errorMessage);
	}

	@Override
	public void success() {
		super.success();
		if (callback != null)
			callback.success(position);
	}

}

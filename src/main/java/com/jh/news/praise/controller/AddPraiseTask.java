/*
 * Sends the current user's praise for one news item to the server and, when the server reports
 * success, records it in the local PraiseDB cache so that later queries for that item need no
 * network call. The outcome and any server message are stored on the task through setSuccessFlag
 * and setErrorMessage. The fail and success overrides pass the stored list position on to the
 * optional callback.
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

public class AddPraiseTask extends BaseTask {

	private ReturnInfoDTOExt resultDtoExt;
	private IAddPraiseCallback callback;
	/**
	 * List position of the item, handed back unchanged to the callback so the caller can update
	 * the right row.
	 */
	private int position;
	private String newsId;

	public AddPraiseTask(int position, IAddPraiseCallback callback,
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
					+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/AddPraises",
					reqString);

			resultDtoExt = GsonUtil.parseMessage(resultString,
					ReturnInfoDTOExt.class);

			setSuccessFlag(resultDtoExt.isIsSuccess());
			// The cache is written only after the server confirms, so a refused request leaves the
			// local praise state as it was.
			if(resultDtoExt.isIsSuccess()){
    			PraiseDB praiseDb = PraiseDB.getInstance(AppSystem.getInstance().getContext());
    			praiseDb.addPraise(AppSystem.getInstance().getAppId(), ContextDTO.getUserId(), newsId);
			}else{
			    setErrorMessage(resultDtoExt.getMessage());
			}
		} catch (ContextDTO.UnInitiateException e) {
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

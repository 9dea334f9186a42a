/*
 * Fetches a page of revelations around a given time from the server and caches any returned data
 * in the local revelation database. The request runs in doTask. success() then checks the parsed
 * reply and passes the list to the IGetDisclosedInfoResult callback. Every failure path, including
 * cancel, ends in the callback's fail().
 */
package com.jh.news.disclose.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.RequestDisclosedInfoDTO;
import com.jh.news.disclose.model.ResponseDisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.Date;
import java.util.List;

public class GetDiscloseInfoTask extends BaseActivityTask {
	private ResponseDisclosedInfoDTO resDisclosedDto;
	private String result;
	private Date datetime;
	private int count;
	/**
	 * Sent as the direction of the query: Refresh (0) asks for newer items and LoadMore (1) asks
	 * for older ones, relative to datetime.
	 */
	private int newold;//0 - 刷新（新数据） ，1 - 历史(旧数据)
	public static final int Refresh = 0;
	public static final int LoadMore = 1;
	private IGetDisclosedInfoResult disclosedInfoResult;
	
	/**
	 * Passes a null message to the base task.
	 */
	public GetDiscloseInfoTask(BaseActivity activity, Date datetime, int count, int newold, IGetDisclosedInfoResult disclosedInfoResult) {
		super(activity, null);
		this.datetime = datetime;
		this.count = count;
		this.newold = newold;
		this.disclosedInfoResult = disclosedInfoResult;
	}


	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			RequestDisclosedInfoDTO requestDTO = new RequestDisclosedInfoDTO();
			requestDTO.setAppId(AppSystem.getInstance().getAppId());
			requestDTO.setCount(count);
			requestDTO.setDatetime(datetime);
			requestDTO.setNewold(newold);
			requestDTO.setUserId(ContextDTO.getUserId());
			 // The request carries the app id, count, anchor datetime, direction and user id,
			 // serialized as JSON.
			 result=webClient.request(HttpUtil.QUERY_REVELATIONS, GsonUtil.format(requestDTO));			 
			 resDisclosedDto = GsonUtil.parseMessage(result,
						ResponseDisclosedInfoDTO.class);

		 // Returned data is inserted into the local database whenever it is present, before
		 // success() checks isIsSuccess.
		 if (resDisclosedDto != null && resDisclosedDto.getData() != null) {
				RevelationDBHelper helper = RevelationDBHelper.getInstance();
				helper.insert(resDisclosedDto.getData());
		 }
	
			LogUtil.println("-----------------");
		} catch (ContextDTO.UnInitiateException e) {
			// The exception is only printed, so resDisclosedDto stays null; if success() runs
			// afterwards, it reports "result == null" through fail.
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling also reports failure to the callback, so the caller always gets a result.
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (disclosedInfoResult != null) {
			disclosedInfoResult.fail();
		}
	}

	@Override
	public void fail(String errorMessage) {
		LogUtil.println("errorMessage=" + errorMessage);
		if (disclosedInfoResult != null) {
			disclosedInfoResult.fail();
		}
	}

	@Override
	public void success() {
		super.success();
		if (resDisclosedDto != null) {
			if (resDisclosedDto.isIsSuccess()) {
				List<DisclosedInfoDTO> returninfos = resDisclosedDto
						.getData();
				if (returninfos != null) {
					if (disclosedInfoResult != null) {
						disclosedInfoResult.success(returninfos);
					}
				} else {
					fail("ReturnDisclosedDTO == null");
				}
			} else {
				fail("isIsSuccess == false");
			}
		} else {
			fail("result == null");
		}
	}

}

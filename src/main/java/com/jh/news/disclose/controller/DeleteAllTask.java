/*
 * Asks the server to delete all revelations for the current app and user, and clears the local
 * revelation table only when the server reports success. The parsed reply supplies the task's
 * success flag and error message for BaseActivityTask.
 */
package com.jh.news.disclose.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;

public class DeleteAllTask extends BaseActivityTask {
	/**
	 * Parsed server reply; its success flag and message become the task's own.
	 */
	private ReturnInfoDTOExt result;




	public DeleteAllTask(BaseActivity controller, String message) {
		super(controller, message);
	}

	/**
	 * Posts the request as JSON and copies the server's flag and message into the task; the local
	 * deleteAll runs only after the server confirms, so both stores stay in step.
	 */
	@Override
	public void doTask() throws JHException {
		
	//RequestDto=(String appId,String userId)
		RequestDto request = new RequestDto();
		request.setAppId(AppSystem.getInstance().getAppId());
		request.setUserId(ContextDTO.getCurrentUserId());

		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			String res = webClient.request(HttpUtil.DELETE_ALL_REVELATIONS,
					GsonUtil.format(request));
			result = GsonUtil.parseMessage(res,
					ReturnInfoDTOExt.class);
			setSuccessFlag(result.isIsSuccess());
			setErrorMessage(result.getMessage());
			if(result.isIsSuccess()){
				RevelationDBHelper.getInstance().deleteAll();
			}
		} catch (ContextDTO.UnInitiateException e) {
			// When the shared web client is not initialised, the task fails with an empty message.
			fail("");
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		super.success();
	}

	@Override
	public void fail(String message) {
		super.fail(message);
	}
/**
 * Serialized by GsonUtil into the request body with the appId and userId fields.
 */
class RequestDto{
	private String appId;
	private String userId;
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}

}

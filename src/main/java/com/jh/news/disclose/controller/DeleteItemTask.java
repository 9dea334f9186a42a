/*
 * Background task that asks the server to delete the disclosures named in a DeleteDisclosedDTO
 * and, only after the server reports success, removes the given entries from the local revelation
 * database for the logged-in user. Success flag and message come from the server reply.
 */
package com.jh.news.disclose.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.disclose.model.DeleteDisclosedDTO;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 删除一条或几条爆料：服务器删除成功后也从本地数据库删除
 */
public class DeleteItemTask extends BaseTask {

	private DeleteDisclosedDTO requestDTO;
	private List<DisclosedInfoDTO> infos;

	public DeleteItemTask(DeleteDisclosedDTO requestDTO, List<DisclosedInfoDTO> infos) {
		this.requestDTO = requestDTO;
		this.infos = infos;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			String res = webClient.request(HttpUtil.DELETE_REVELATIONS, GsonUtil.format(requestDTO));
			ReturnInfoDTOExt result = GsonUtil.parseMessage(res, ReturnInfoDTOExt.class);
			// An unparseable reply fails without an error message and leaves local rows untouched.
			if (result == null) {
				setSuccessFlag(false);
				return;
			}
			setSuccessFlag(result.isIsSuccess());
			setErrorMessage(result.getMessage());
			if (result.isIsSuccess() && infos != null) {
				// Local rows are deleted only when the server succeeded and a list was supplied;
				// the request ids and this list are kept in step by the caller.
				RevelationDBHelper.getInstance().delete(ILoginService.getIntance().getLoginUserId(), infos);
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			setSuccessFlag(false);
		}
	}
}

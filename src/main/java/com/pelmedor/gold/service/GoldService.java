/*
 * Blocking client for the gold web service. Each call turns a map or a DTO into a JSON body with
 * GsonUtil.format and sends it through the session's web client. The URL is the configured app
 * address, then SERVICE, then the method name, and the reply text comes back to the caller.
 * Single-object replies go through the typed helper, which turns a null parse into JHException;
 * list replies go straight through GsonUtil.parseList. The casing of parameter keys differs from
 * call to call (userId against UserId), and each key must stay exactly as written.
 */
package com.pelmedor.gold.service;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.ChangePasswordDto;
import com.pelmedor.gold.dto.ChangePasswordRspDto;
import com.pelmedor.gold.dto.GoldRecordDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.dto.WithdrawDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 金币服务：带会话的客户端请求配置的应用服务地址
 */
public class GoldService implements IGoldRequestServer {

	/**
	 * The trailing slash lets method names join directly, so GetGoldSummary is requested at this
	 * path followed by GetGoldSummary.
	 */
	private static final String SERVICE = "Pelmedor.AMP.Gold.SV.GoldSV.svc/";

	/**
	 * Returns the raw reply text. A missing session (UnInitiateException) is rethrown as
	 * JHException, so callers deal with a single exception type.
	 */
	private String request(String method, Object dto) throws JHException {
		try {
			return ContextDTO.getWebClient().request(
					AddressConfig.getInstance().getAPPAddress() + SERVICE + method, GsonUtil.format(dto));
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	/** 应答无法解析时抛出异常 */
	private <T> T request(String method, Object dto, Class<T> clazz) throws JHException {
		T result = GsonUtil.parseMessage(request(method, dto), clazz);
		// A null parse result becomes an exception here, so every typed method either returns a
		// non-null object or throws.
		if (result == null) {
			throw new JHException("金币服务应答无效");
		}
		return result;
	}

	/**
	 * Returns a new HashMap on each call, so callers can add more keys to it without affecting
	 * other calls.
	 */
	private static Map<String, Object> params(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		return params;
	}

	@Override
	public boolean isHasTransCode(String userId) throws JHException {
		// Auto-unboxing cannot hit null here, because the helper already rejects a null result.
		return request("IsHasTransCode", params(userId), Boolean.class);
	}

	@Override
	public ReturnInfoExt setTransCode(String userId, String password) throws JHException {
		// This map is built by hand rather than with params(), because these keys are capitalized.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		params.put("Password", password);
		return request("SetTransCode", params, ReturnInfoExt.class);
	}

	@Override
	public ChangePasswordDto ChangePassword(ChangePasswordRspDto dto) throws JHException {
		return request("ChangePassword", dto, ChangePasswordDto.class);
	}

	@Override
	public GoldSummaryDTO getGoldSummary(String userId) throws JHException {
		return request("GetGoldSummary", params(userId), GoldSummaryDTO.class);
	}

	@Override
	public List<UserIncomeDTO> getUserRankInfos(int count, int skip) throws JHException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("count", count);
		params.put("skip", skip);
		// List replies bypass the typed helper's null check; whatever parseList returns goes
		// straight to the caller.
		return GsonUtil.parseList(request("GetUserRankInfos", params), UserIncomeDTO.class);
	}

	@Override
	public BalanceAndRate getBalanceAndRate(String userId, int type) throws JHException {
		Map<String, Object> params = params(userId);
		// The type value is passed through unchanged; LoadingNetGoldView sends 1 or 2.
		params.put("type", type);
		return request("GetBalanceAndRate", params, BalanceAndRate.class);
	}

	@Override
	public ReturnInfoExt rotateTrans(RotateTransDto dto) throws JHException {
		return request("RotateTrans", dto, ReturnInfoExt.class);
	}

	@Override
	public ReturnInfoExt applyWithdraw(WithdrawDTO dto) throws JHException {
		return request("ApplyWithdraw", dto, ReturnInfoExt.class);
	}

	@Override
	public List<GoldRecordDTO> getAcountRecords(String userId, int count, int skip) throws JHException {
		Map<String, Object> params = params(userId);
		// skip counts the rows already held. GoldAcountView sends 0 on refresh and its current row
		// count otherwise, with a count of 20.
		params.put("count", count);
		params.put("skip", skip);
		return GsonUtil.parseList(request("GetAcountRecords", params), GoldRecordDTO.class);
	}

	@Override
	public ReturnInfoExt recharge(String userId, long money) throws JHException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", userId);
		params.put("Money", money);
		// Gold is the amount times 1000, computed in long: money 5 sends Gold 5000.
		params.put("Gold", money * 1000);
		return request("Recharge", params, ReturnInfoExt.class);
	}
}

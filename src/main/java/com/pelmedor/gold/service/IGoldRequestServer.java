package com.pelmedor.gold.service;

import com.jh.common.bean.ReturnInfoExt;
import com.jh.exception.JHException;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.ChangePasswordDto;
import com.pelmedor.gold.dto.ChangePasswordRspDto;
import com.pelmedor.gold.dto.GoldRecordDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.dto.WithdrawDTO;

import java.util.List;

/**
 * 金币服务的请求
 */
public interface IGoldRequestServer {

	/** 是否已设置交易密码 */
	boolean isHasTransCode(String userId) throws JHException;

	/** 设置交易密码（MD5） */
	ReturnInfoExt setTransCode(String userId, String password) throws JHException;

	/** 修改交易密码 */
	ChangePasswordDto ChangePassword(ChangePasswordRspDto dto) throws JHException;

	/** 用户金币概况与全局动态 */
	GoldSummaryDTO getGoldSummary(String userId) throws JHException;

	/** 收益排行，每页count个 */
	List<UserIncomeDTO> getUserRankInfos(int count, int skip) throws JHException;

	/** 余额与费率：type 1 转增，2 提现 */
	BalanceAndRate getBalanceAndRate(String userId, int type) throws JHException;

	/** 金币转增 */
	ReturnInfoExt rotateTrans(RotateTransDto dto) throws JHException;

	/** 提现申请 */
	ReturnInfoExt applyWithdraw(WithdrawDTO dto) throws JHException;

	/** 金币帐户的收支记录，最新的在前 */
	List<GoldRecordDTO> getAcountRecords(String userId, int count, int skip) throws JHException;

	/** 充值 */
	ReturnInfoExt recharge(String userId, long money) throws JHException;
}

package com.pelmedor.gold.message;

/**
 * 金币消息（TF 转增到帐，WDP 提现成功，WDR 提现退回）的处理
 */
public interface IGoldMessage {

	/**
	 * @param content 形如 "gold:5000;user:name"
	 */
	void handleMessage(String code, String content);
}

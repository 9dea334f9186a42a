package com.jh.common.messagecenter.protocal;

import org.json.JSONObject;

/**
 * 应用自己的业务消息（金币消息以外的Code，如新新闻、爆料回复）的处理
 */
public interface IBusinessMessage {

	/**
	 * 在接收消息的线程上调用
	 * @param code 消息的Code
	 * @param message 整条消息
	 */
	void handleMessage(String code, JSONObject message);
}

/*
 * Lets the base MessageHandler build the packet, then parses each message as JSON and routes it by
 * its Code: the three codes tested below go to goldMessage with the Content string, every other
 * code to businessMessage with the whole object. The packet is returned unchanged.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.pelmedor.gold.message.IGoldMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 业务消息：金币消息（Code为TF、WDP、WDR，Content为内容）交给金币消息处理，其他Code交给应用的业务消息处理
 */
public class BusinessHandler extends MessageHandler {

	/**
	 * Both handlers are static, so one registration serves every BusinessHandler instance.
	 */
	private static IGoldMessage goldMessage;

	private static IBusinessMessage businessMessage;

	public static void setGoldMessage(IGoldMessage handler) {
		goldMessage = handler;
	}

	/**
	 * 金币消息以外的业务消息交给应用
	 */
	public static void setBusinessMessage(IBusinessMessage handler) {
		businessMessage = handler;
	}

	@Override
	public MessagePacket process(List<String> msgIds, List<List> contents, String appId, String msgCode) {
		MessagePacket packet = super.process(msgIds, contents, appId, msgCode);
		if (packet != null && (goldMessage != null || businessMessage != null)) {
			for (JHMessage message : packet.getMessages()) {
				try {
					JSONObject json = new JSONObject(message.getContent());
					String code = json.optString("Code");
					// A message with one of these codes is dropped when goldMessage is null; it
					// never falls through to businessMessage. A missing Code reads as the empty
					// string and goes to businessMessage.
					if ("TF".equals(code) || "WDP".equals(code) || "WDR".equals(code)) {
						if (goldMessage != null) {
							goldMessage.handleMessage(code, json.optString("Content"));
						}
					} else if (businessMessage != null) {
						businessMessage.handleMessage(code, json);
					}
				} catch (JSONException e) {
					// A message that isn't valid JSON is skipped; the rest of the packet is still
					// routed.
					e.printStackTrace();
				}
			}
		}
		return packet;
	}
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the send-message request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 chat, 1 Moments */
		public int scene;
	}
}

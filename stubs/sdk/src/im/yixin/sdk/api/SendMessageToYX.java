// Stand-in for the Yixin SDK (im.yixin.sdk): the send-message request.
package im.yixin.sdk.api;

public class SendMessageToYX {

	public static class Req {
		public String transaction;
		public YXMessage message;
		/** 0 chat, 1 moments */
		public int scene;
	}
}

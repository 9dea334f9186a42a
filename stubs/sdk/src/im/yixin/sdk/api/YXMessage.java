// Stand-in for the Yixin SDK (im.yixin.sdk): a message with its data.
package im.yixin.sdk.api;

public class YXMessage {
	public YXWebPageMessageData messageData;
	public String title;
	public String description;
	public byte[] thumbData;

	public YXMessage(YXWebPageMessageData messageData) {
		this.messageData = messageData;
	}
}

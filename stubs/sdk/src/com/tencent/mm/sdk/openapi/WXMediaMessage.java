// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a message with its media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * The WeChat SDK takes any IMediaObject here.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

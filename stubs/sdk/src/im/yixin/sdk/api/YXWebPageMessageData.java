// Stand-in for the Yixin SDK (im.yixin.sdk): a web page to share.
package im.yixin.sdk.api;

public class YXWebPageMessageData {
	public String webPageUrl;
}

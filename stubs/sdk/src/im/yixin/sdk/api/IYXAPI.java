// Stand-in for the Yixin SDK (im.yixin.sdk): the app's handle on Yixin.
package im.yixin.sdk.api;

public interface IYXAPI {

	boolean registerApp();

	boolean sendRequest(SendMessageToYX.Req req);
}

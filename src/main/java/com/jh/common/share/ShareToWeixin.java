/*
 * Sends a web-page message with a title, a description and an optional thumbnail through the
 * IWXAPI handle. A lazily created singleton registers ShareUtil.wxAppId once. If that id is empty,
 * the handle stays null. In that case only the weiXin target falls back to the system share
 * intent, and PYQ shares nothing.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.activity.R;
import com.jh.common.cache.FileCache;
import com.jh.net.JHFileNotFoundException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareToWeixin {

	public enum AppName {
		weiXin, PYQ
	}

	private static ShareToWeixin weiXin;
	private IWXAPI wxAPI;

	public static ShareToWeixin getInstance(Context context) {
		if (weiXin == null) {
			weiXin = new ShareToWeixin(context);
		}
		return weiXin;
	}

	private ShareToWeixin(Context context) {
		String wxAppId = ShareUtil.wxAppId;
		if (!TextUtils.isEmpty(wxAppId)) {
			wxAPI = WXAPIFactory.createWXAPI(context, wxAppId, true);
			wxAPI.registerApp(wxAppId);
		}
	}

	public void doShareToWeiXin(AppName appName, String webPageUrl, String title, String description, String imageUrl, String actionName, Context context) {
		if (wxAPI != null) {
			// -1 marks a target that is neither value, which ends in a failure toast instead of a
			// request.
			int scene = -1;
			if (appName.equals(AppName.weiXin)) {
				scene = 0; // 会话
			} else if (appName.equals(AppName.PYQ)) {
				scene = 1; // 朋友圈
			}
			if (scene != -1) {
				WXWebpageObject webpageObject = new WXWebpageObject();
			    webpageObject.webpageUrl = webPageUrl;
			    WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
			    mediaMessage.title = title;
			    mediaMessage.description = description;
				Bitmap bitmap = null;
				// A cached share image is decoded within 120 by 160. If its file is missing,
				// bitmap stays null and the message goes out without a thumbnail. With no cached
				// image, weiXin uses the app's launcher icon and PYQ uses the shareicon drawable.
				if (!TextUtils.isEmpty(imageUrl)&& ShareUtil.hasImageCache(imageUrl)) {
					FileCache fileCache = new FileCache();
					String saveLocation = fileCache.getLocalFileAbsoluteName(imageUrl, FileCache.FileEnum.IMAGE);
					try {
						bitmap = ImageFactory.getFileBitmap(saveLocation, 120, 160, context);
					} catch (JHFileNotFoundException e) {
					}
				} else {
					try {
						if (appName.equals(AppName.weiXin)) { 
							PackageManager pm = context.getPackageManager();
							PackageInfo info = 	pm.getPackageInfo(context.getPackageName(), 0);
							bitmap = BitmapFactory.decodeResource(context.getResources(), info.applicationInfo.icon);
						} else {
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shareicon);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					mediaMessage.thumbData = ImageFactory.Bitmap2Bytes(bitmap);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
			    // The transaction id is "webpage" followed by the current millisecond count, so
			    // each request gets a distinct tag.
			    req.transaction = buildTransaction("webpage");
			    req.message = mediaMessage;
			    req.scene = scene;
			    // A false return from sendReq shows a failure toast.
			    boolean ret = wxAPI.sendReq(req);
				if (ret == false) {
					BaseToastV.getInstance(context).showToastLong("分享失败");
				} 
			}else {
				BaseToastV.getInstance(context).showToastLong("分享失败");
			}
		} else{
			if(appName.equals(AppName.weiXin)){
				// The fallback text is "#actionName#【title】" followed by the description and then
				// the page URL.
				String content = "#"+actionName+"#"+"【"+title+"】"+description+webPageUrl;
				ShareUtil.initShareIntent(context, ShareView.WX_PACKAGENAME, title, content);
			}
		} 
	}
	
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}

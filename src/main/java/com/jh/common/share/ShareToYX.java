/*
 * Sends a web-page message through the IYXAPI handle. A lazily created singleton registers
 * ShareUtil.yxAppId once. If that id is empty, the handle stays null and the fallback below is
 * used. The message carries a title, a description and a thumbnail. The thumbnail is the cached
 * share image decoded within 120 by 160, or otherwise the app's launcher icon.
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
import com.jh.common.cache.FileCache;
import com.jh.net.JHFileNotFoundException;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

public class ShareToYX {
	
	private Context context;
	
	
	private static ShareToYX shareYX;
	
	private IYXAPI api;
	
	//分享类型
	private int type=0;
	
	//单例模式
	private ShareToYX(Context context) {
		String yxAppId =ShareUtil.yxAppId; 
		if (!TextUtils.isEmpty(yxAppId)) {
			api = YXAPIFactory.createYXAPI(context, yxAppId);
			api.registerApp();
		}
	}
	
	public static ShareToYX getInstance(Context context) {
		if (shareYX == null) {
			shareYX = new ShareToYX(context);
		} 
		return shareYX;
	}
	
	public void doShareToYX(int target,String shareWebPageUrl,String shareTitle,String shareContent,String shareImageUrl,String appName,Context context){
		if(api!=null){
			YXWebPageMessageData webpage = new YXWebPageMessageData();
			webpage.webPageUrl = shareWebPageUrl;
			YXMessage msg = new YXMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareContent ;
			Bitmap bitmap = null;
			// A missing cached file is swallowed and leaves bitmap null, so the message goes out
			// without a thumbnail.
			if (!TextUtils.isEmpty(shareImageUrl)&& ShareUtil.hasImageCache(shareImageUrl)) {
				FileCache fileCache = new FileCache();
				String saveLocation = fileCache.getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
				try {
					bitmap = ImageFactory.getFileBitmap(saveLocation, 120, 160, context);
				} catch (JHFileNotFoundException e) {
				}
			} else {
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo info = 	pm.getPackageInfo(context.getPackageName(), 0);
					bitmap = BitmapFactory.decodeResource(context.getResources(), info.applicationInfo.icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
			}
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			// The transaction id is "webpage" plus the current millisecond count.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// A target of 1 sends scene 0, and any other value sends scene 1.
			if (target==1) {
				req.scene = 0;
			} else {
				req.scene = 1;
			}

			// A false return from sendRequest shows a failure toast. No toast is shown otherwise.
			boolean ret = api.sendRequest(req);
			if (ret == false) {
				BaseToastV.getInstance(context).showToastLong("分享失败");
			} 
		}else{
			// Without the SDK, only a target of 1 falls back to the system intent with the link and
			// source tag appended. Other values share nothing.
			if(target==1){
				shareContent=shareContent+shareWebPageUrl+" (来自@"+appName+")"; 
				ShareUtil.initShareIntent(context, ShareView.YX_PACKAGENAME, shareTitle, shareContent);
			}
		}
	}

	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}

/*
 * Shares a link through the Tencent SDK when a qqAppId is configured in assets, and otherwise
 * through ShareUtil's system intent. One lazily created instance holds the SDK handle. The handle
 * is built only once, so if the id is empty at first use, every later call takes the fallback
 * path.
 */
package com.jh.common.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareToQQ {
	
	/**
	 * The singleton keeps the first context it was given, and setContext swaps it. The SDK path
	 * casts it to Activity.
	 */
	private Context context;
	
	private static ShareToQQ toQQ;
	
	private Tencent mTencent;
	
	//单例模式
	public static ShareToQQ getInstance(Context context) {
		if (toQQ == null) {
			toQQ = new ShareToQQ(context);
		} 
		return toQQ;
	}
	
	//私有化
	private ShareToQQ(Context context) {
		this.context = context;
		String qqAppId=AppSystem.getInstance().readXMLFromAssets("shareAppId.xml","qqAppId");
		if(!TextUtils.isEmpty(qqAppId)){
			mTencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	public void doShareToQQ(String shareTitle,String shareContent,String shareImageUrl,String shareWebPageUrl,String appName) {
		if(mTencent!=null){
			Bundle params = new Bundle();
			params.putString("title", shareTitle);//分享的title
			params.putString("imageUrl", shareImageUrl); //分享的图片URL
			params.putString("targetUrl", shareWebPageUrl);//分享的跳转URL 
			params.putString("summary",
					shareContent);// 分享的消息摘要
			params.putString("site", shareWebPageUrl);
			params.putString("appName", appName);
			IUiListener uiListener = new IUiListener() {
				
				@Override
				public void onError(UiError error) {
				}
				
				@Override
				public void onComplete(JSONObject response) {
				}
				
				@Override
				public void onCancel() {
				}
			};
			// Any exception from the SDK call shows a failure toast. This includes a
			// ClassCastException when the stored context is not an Activity.
			try {
				mTencent.shareToQQ((Activity)context, params, uiListener);
			} catch (Exception e) {
				BaseToastV.getInstance(context).showToastLong("分享失败");
			}
			
		}else{
			//未配置qqAppId时通过系统分享
			shareContent=shareContent+shareWebPageUrl+" (来自@"+appName+")"; 
			ShareUtil.initShareIntent(context, ShareView.QQ_PACKAGENAME, shareTitle, shareContent);
		}
	}
	
}

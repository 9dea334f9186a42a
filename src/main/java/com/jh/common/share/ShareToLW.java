/*
 * Appends the page URL and a source tag naming appName to the text, then shares it through
 * ShareUtil's system intent for LW_PACKAGENAME.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToLW {

	public static void  doShareToLW(String shareWebPageUrl,String shareTitle,String shareContent,String shareImageUrl,String appName,Context context){
		shareContent=shareContent+shareWebPageUrl+" (来自@"+appName+")"; 
		ShareUtil.initShareIntent(context, ShareView.LW_PACKAGENAME, shareTitle, shareContent);
	}
}

/*
 * Sends three requests to the app-management backend: an update check, a user feedback report and
 * a share-content query. Each request gets its HTTP client from ContextDTO, or builds a new
 * JHHttpClient when that context is not initialised, then sets a 30 s connect and a 90 s read
 * timeout. The request object is serialised to JSON with GsonUtil and sent to a URL built from an
 * AddressConfig base address. getVersion parses the reply into an UpdateReponse, while the
 * feedback and share calls work with the raw response string.
 */
package com.jh.common.about.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTOSend;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class AboutService {
	public UpdateReponse getVersion(UpdateReq updateInfo){
		// The update check and the share query use the APP base address; feedback uses the CBC
		// base address instead.
		String serviceUrl = AddressConfig.getInstance().getAPPAddress() + "Pelmedor.AMP.App.BP.AppManagerBP.svc/CheckUpdateApp";
		 JHHttpClient httpClient = null;
		// When ContextDTO is not initialised, a fresh client is used so the check can still run.
		try {
			httpClient = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			httpClient = new JHHttpClient();
		}
		// Timeouts are in milliseconds: 30*1000 is 30 s to connect and 90*1000 is 90 s to read.
		httpClient.setConnectTimeout(30*1000);
		httpClient.setReadTimeout(90*1000);
		String param = GsonUtil.format(updateInfo);
		String result = httpClient.request(serviceUrl,param);
		return GsonUtil.parseMessage(result, UpdateReponse.class);
	}
	
	/**
	 * Fills the feedback DTO from ContextDTO user data, the AppSystem app and package ids, the
	 * device model, a fixed OS of "android" and process state "0", then sends it. The server's
	 * reply is discarded and the method always returns null.
	 */
	public String setUserFeed(String desc){
		AppFeedbackDTO appFeedbackDTO = new AppFeedbackDTO();
		appFeedbackDTO.setUserId(ContextDTO.getUserId());
		appFeedbackDTO.setUserName(ContextDTO.getUserName());
		appFeedbackDTO.setDescription(desc);
		appFeedbackDTO.setPhone(ContextDTO.getUserName());
		appFeedbackDTO.setEmail("");
		appFeedbackDTO.setIM("");
		appFeedbackDTO.setAppId(AppSystem.getInstance().getAppId());
		appFeedbackDTO.setAppPackageId(AppSystem.getInstance().getAppPackageId());
		appFeedbackDTO.setPhoneModel(android.os.Build.MODEL);
		appFeedbackDTO.setPhoneOS("android");
		appFeedbackDTO.setProcessState("0");	
		Context ct = AppSystem.getInstance().getContext();
		// If the own package cannot be looked up, the client version stays unset and the feedback
		// is still sent.
		try {
			PackageInfo info = ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0);
			appFeedbackDTO.setClientVersion(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sendFeedBack(appFeedbackDTO);
		return null;
	}

	/**
	 * Delegates to getAppShareContent and returns its raw response string, or null when the
	 * request threw.
	 */
	public String getShareContent(String url, ShareReq shareReq) {
		return getAppShareContent(shareReq);
	}
	
	
	private String sendFeedBack(AppFeedbackDTO appFeedbackDTO){
		String serviceUrl = AddressConfig.getInstance().getCBCAddress()
				+ "Pelmedor.AMP.App.SV.AppFeedbackSV.svc/SubmitAppFeekback";
		// The DTO is wrapped in a FeedBackDTOSend before serialising.
		FeedBackDTOSend feedBackDTOSend = new FeedBackDTOSend();
		feedBackDTOSend.setFeedback(appFeedbackDTO);
		JHHttpClient httpClient = null;
		try {
			httpClient = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			httpClient = new JHHttpClient();
		}
		httpClient.setConnectTimeout(30*1000);
		httpClient.setReadTimeout(90*1000);

		String param = GsonUtil.format(feedBackDTOSend);
		Log.e("feedback", "serviceUrl is :" + serviceUrl + "\n param is -" + param);
		String result = httpClient.request(serviceUrl,param);
		Log.e("feedback", "result :" + result);
		return result;
	}
	
	
private String getAppShareContent(ShareReq reqInfo){
		
		String serviceUrl = AddressConfig.getInstance().getAPPAddress() + "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppShareContentInfos";
		JHHttpClient httpClient = null;
		String result = null;
		
			try {
				httpClient = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				httpClient = new JHHttpClient();
				e.printStackTrace();
			}
    		
			httpClient.setConnectTimeout(30*1000);
			httpClient.setReadTimeout(90*1000);
		// Only logging and the request sit in this try, so any exception from them is printed and
		// leaves result as null.
		try{
			LogUtil.println("serviceUrl:"+ serviceUrl);
			LogUtil.println("reqInfo:"+ GsonUtil.format(reqInfo));
			result = httpClient.request(serviceUrl, GsonUtil.format(reqInfo));
			LogUtil.println("result:"+ result);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
}

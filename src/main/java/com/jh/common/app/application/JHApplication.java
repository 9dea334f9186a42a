/*
 * Runs the shared startup work for the app's Application class: it records the application context
 * and initializes AddressConfig, registers the update broadcast receiver, then hands four
 * background tasks to one ConcurrenceExcutor. The tasks report this device's first install, upload
 * stored error records, fetch the behaviour-collection frequencies from the server, and check for
 * an app update. The context and address setup come first because the tasks read AppSystem and
 * AddressConfig when they run. getAppInfo is a public static helper that builds the app-info
 * record attached to a session report.
 */
package com.jh.common.app.application;

import android.app.Application;
import android.os.Build;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourAppInfoDTO;
import com.jh.common.collect.BehaviourEquipmentInfoDTO;
import com.jh.common.collect.BehaviourFrequencyDTO;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.CollectService;
import com.jh.common.collect.CollectUtil;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.update.AutoCheckUpdateTask;
import com.jh.common.update.UpdateNotify;
import com.jh.common.update.UpdateReceiver;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class JHApplication extends Application{
	
	/**
	 * Created on the first checkUpdate call and reused on later calls, so the same task object is
	 * submitted each time.
	 */
	private AutoCheckUpdateTask checkUpdateTask;
	
	/**
	 * Built in onCreate; checkUpdate dereferences it, so it must not run before onCreate.
	 */
	private ConcurrenceExcutor excutor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the tasks are queued below, since they read the app id, version and
		// addresses from these singletons.
		AppSystem.getInstance().setContext(getApplicationContext());
		AddressConfig.getInstance().init(this);
		
		// 注册监听更新广播
		UpdateReceiver updateReceiver = UpdateReceiver.newInstance();
		updateReceiver.registerReceiver(getApplicationContext());
		
		//并发控制
		excutor = new ConcurrenceExcutor(3);
		//上报登陆设备
		excutor.executeTaskIfNotExist(uploadDeviceInfo);
		//上报错误信息
		excutor.executeTaskIfNotExist(uploadError);
		//采集频率获取
		excutor.executeTaskIfNotExist(getCollectFreqTask);
		//检查更新
		checkUpdate();
	}
	/**
	 * 检查更新
	 */
	private void checkUpdate(){
		if(checkUpdateTask==null){
			// The anonymous subclass only changes the callbacks: success shows an update
			// notification when one is available, and a failed check is dropped silently.
			checkUpdateTask = new AutoCheckUpdateTask(this){
				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
				}

				@Override
				public void success() {
					// hasUpdate and getUpdateinfo come from the result of the check; the
					// notification is posted only when a newer version was reported.
					if(hasUpdate()){
						UpdateNotify.getInstance().notifyUpdateMessage(JHApplication.this, getUpdateinfo());
					}
					super.success();
				}

				@Override
				public void fail(String errorMessage) {
				}
			};
		}
		excutor.executeTaskIfNotExist(checkUpdateTask);
	}
	
	private BaseTask getCollectFreqTask = new BaseTask() {
		
		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient webClient = ContextDTO.getWebClient();
				// The frequency endpoint is the BRC base address with a fixed service path
				// appended, posted with an empty body.
				String url = AddressConfig.getInstance().getBRCAddress() +
						"Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/GetBehaviourFrequency";
				String resultStr = webClient.request(url,"");
				BehaviourFrequencyDTO frequencyDO = GsonUtil.parseMessage(resultStr, BehaviourFrequencyDTO.class);
				// Stores the location, login and interface frequencies plus the location hour in
				// CollectConfig.
				CollectConfig.setCollectFrequnce(frequencyDO.getLocationFrequency(),
						frequencyDO.getLoginFrequency(),frequencyDO.getInterfaceFrequency(),frequencyDO.getLocationHour());
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			} 
		}
	};
	
	private BaseTask uploadError = new BaseTask() {
		
		@Override
		public void doTask() throws JHException {
			DBCollectOperation.getInstance(JHApplication.this).checkUploadForError();
		}
	};
	
	private BaseTask uploadDeviceInfo = new BaseTask() {
		
		// Kept on the task so the catch block can persist whatever list was being uploaded when a
		// JHException occurred.
		List<BehaviourSessionDTO> mLoginDOs ;
		BehaviourSessionDTO session;
		
		@Override
		public void doTask() throws JHException {
			try {
				String intanceId = CollectConfig.getInstanceId();
				// Once the device flag is set, later launches skip the whole report.
				if (!CollectConfig.hasUploadDevice()) {
					// 第一次安装上报信息
					mLoginDOs = CollectConfig.getDeviceInfo();
					// A list saved by an earlier failed attempt is resent as is instead of
					// building a new session.
					if (mLoginDOs != null) {
						CollectService.uploadDataForLogin(mLoginDOs);
					} else {
						BehaviourEquipmentInfoDTO equipmentInfo = getDeviceInfo(intanceId);
						BehaviourAppInfoDTO appInfo = JHApplication.getAppInfo(intanceId);
						// The current version code is saved before the first session record is
						// built.
						CollectConfig.savePreviousVersion(AppSystem.getInstance().getVersionCode()); // 保存当前版本号
						BehaviourSessionDTO session = new BehaviourSessionDTO();
						session.setEquipmentInfo(equipmentInfo);
						session.setAppInfo(appInfo);
						// Session type 0 is the type used for this first-install report.
						session.setSessionType(0);
						mLoginDOs = new ArrayList<BehaviourSessionDTO>();
						mLoginDOs.add(session);
						CollectService.uploadDataForLogin(mLoginDOs);
					}
					// Reached only when the upload does not throw, so a failed upload is retried
					// on the next launch.
					CollectConfig.setDeviceFlag();
				}
			} catch (JHException e) {
				// The list is saved only if one was built or loaded before the failure.
				if (mLoginDOs!=null) {
					CollectConfig.saveDeviceInfo(mLoginDOs);
				}
			}
		}
		
		private BehaviourEquipmentInfoDTO getDeviceInfo(String intanceId){
			HardwareInfo hardWare = new HardwareInfo(JHApplication.this);
			BehaviourEquipmentInfoDTO equipmentInfo = new BehaviourEquipmentInfoDTO();
			equipmentInfo.setEquipmentModels(android.os.Build.MODEL);
			equipmentInfo.setEquipmentOS("android");
			equipmentInfo.setEquipmentScreenResolution(hardWare.getScreenResolution());
			equipmentInfo.setEquipmentOSVersion(android.os.Build.VERSION.RELEASE);
			equipmentInfo.setEquipmentSer(hardWare.getDeviceId());
			equipmentInfo.setAppId(AppSystem.getInstance().getAppId()); // 应用程序ID
			equipmentInfo.setRecodeTime(CollectUtil.getCurDate()); // 记录时间
			equipmentInfo.setSessionId(intanceId);// 会话id
			equipmentInfo.setMainId(0);// 设置为0
			return equipmentInfo;
		}
		
	};
	
	/**
	 * Builds the app-info half of a session record, stamped with the logged-in user id, app id,
	 * version code, app source, the given session id, main id 0 and the current time.
	 */
	public static BehaviourAppInfoDTO getAppInfo(String intanceId){
		BehaviourAppInfoDTO appinfo = new BehaviourAppInfoDTO();
		appinfo.setUserId(ILoginService.getIntance().getLoginUserId());
		appinfo.setAppId(AppSystem.getInstance().getAppId());
		appinfo.setAppVersion(AppSystem.getInstance().getVersionCode());
		appinfo.setAppSource(AppSystem.getInstance().getAppSource());
		appinfo.setSessionId(intanceId);
		appinfo.setMainId(0);
		appinfo.setRecodeTime(CollectUtil.getCurDate());
		return appinfo;
	}
}

/*
 * Holds one collected session (device, app and user info, plus a type and error text) that is
 * serialized for storage and upload. Only SessionType has a getter, and it is read when the
 * session is queued.
 */
package com.jh.common.collect;

/**
 * 一次会话的采集记录；SessionType 0为正常，1为错误
 */
public class BehaviourSessionDTO {

	private BehaviourEquipmentInfoDTO EquipmentInfo;
	private BehaviourAppInfoDTO AppInfo;
	/**
	 * Also serves as the row type in the collect table, so uploads are batched by this value.
	 */
	private int SessionType;
	private String ErrorMsg;
	private BehaviourUserInfoDTO UserInfo;

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		this.EquipmentInfo = equipmentInfo;
	}

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		this.AppInfo = appInfo;
	}

	public int getSessionType() {
		return SessionType;
	}

	public void setSessionType(int sessionType) {
		this.SessionType = sessionType;
	}

	public void setErrorMsg(String errorMsg) {
		this.ErrorMsg = errorMsg;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		this.UserInfo = userInfo;
	}
}

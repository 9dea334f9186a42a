/*
 * Setter-only record of device data for behaviour collection: model, OS name and version, screen
 * resolution, EquipmentSer, app id, RecodeTime, session id and MainId. Every value except the Date
 * and the int MainId is a string, so the resolution and versions must be passed in as text that is
 * already formatted.
 */
package com.jh.common.collect;

import java.util.Date;

/**
 * 设备信息
 */
public class BehaviourEquipmentInfoDTO {

	private String EquipmentModels;
	private String EquipmentOS;
	private String EquipmentScreenResolution;
	private String EquipmentOSVersion;
	private String EquipmentSer;
	private String AppId;
	private Date RecodeTime;
	private String SessionId;
	private int MainId;

	public void setEquipmentModels(String equipmentModels) {
		this.EquipmentModels = equipmentModels;
	}

	public void setEquipmentOS(String equipmentOS) {
		this.EquipmentOS = equipmentOS;
	}

	public void setEquipmentScreenResolution(String equipmentScreenResolution) {
		this.EquipmentScreenResolution = equipmentScreenResolution;
	}

	public void setEquipmentOSVersion(String equipmentOSVersion) {
		this.EquipmentOSVersion = equipmentOSVersion;
	}

	public void setEquipmentSer(String equipmentSer) {
		this.EquipmentSer = equipmentSer;
	}

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setRecodeTime(Date recodeTime) {
		this.RecodeTime = recodeTime;
	}

	public void setSessionId(String sessionId) {
		this.SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		this.MainId = mainId;
	}
}

/*
 * Single-field upload body; the compression and encoding are done before setBehaviourSessions is
 * called.
 */
package com.jh.common.bean;

/**
 * 采集记录的上报：BehaviourSessions为BehaviourRecordDTOList的JSON经gzip压缩后的Base64
 */
public class RecordUserDTO {

	private String BehaviourSessions;

	public void setBehaviourSessions(String behaviourSessions) {
		this.BehaviourSessions = behaviourSessions;
	}
}

/*
 * Sends a batch of sessions to the behaviour server in one request.
 */
package com.jh.common.collect;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.RecordUserDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;

import java.io.IOException;
import java.util.List;

/**
 * 上报采集记录
 */
public class CollectService {

	/**
	 * @throws JHException 上报失败
	 */
	public static void uploadDataForLogin(List<BehaviourSessionDTO> sessions) {
		// The payload is the wrapper list as JSON, encoded as UTF-8, gzip-compressed and then
		// Base64-encoded. It is placed in a record, and the record itself is sent as JSON.
		BehaviourRecordDTOList list = new BehaviourRecordDTOList();
		list.setBehaviourSessionDTO(sessions);
		RecordUserDTO record = new RecordUserDTO();
		try {
			record.setBehaviourSessions(Base64Util.encode(GzipUtil.compress(
					GsonUtil.format(list).getBytes("UTF-8"))));
		} catch (IOException e) {
			// Encoding failures are rethrown as JHException, so callers deal with a single
			// exception type for both encoding and sending.
			throw new JHException(e);
		}
		String url = AddressConfig.getInstance().getBRCAddress()
				+ "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLogin";
		new JHHttpClient().request(url, GsonUtil.format(record));
	}
}

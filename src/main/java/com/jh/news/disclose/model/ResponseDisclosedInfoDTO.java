/*
 * One page of disclosures carried on top of the shared ReturnInfoExt result fields; getData may
 * return null.
 */
package com.jh.news.disclose.model;

import com.jh.common.bean.ReturnInfoExt;

import java.util.List;

/**
 * 爆料的一页，按时间从早到晚
 */
public class ResponseDisclosedInfoDTO extends ReturnInfoExt {

	private List<DisclosedInfoDTO> Data;

	public List<DisclosedInfoDTO> getData() {
		return Data;
	}
}

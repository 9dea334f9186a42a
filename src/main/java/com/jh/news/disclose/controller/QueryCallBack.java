/*
 * An abstract finish callback for DBExecutorHelper tasks that carries a list of DisclosedInfoDTO
 * from the database work to whoever handles the result.
 */
package com.jh.news.disclose.controller;

import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.List;

public abstract class QueryCallBack implements DBExecutorHelper.FinishDBTask {
	private List<DisclosedInfoDTO> list;

	public List<DisclosedInfoDTO> getList() {
		return list;
	}

	public void setList(List<DisclosedInfoDTO> list) {
		this.list = list;
	}
	

}

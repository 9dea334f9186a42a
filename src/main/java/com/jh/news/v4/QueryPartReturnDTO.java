/*
 * Response holder that is filled through setters and read through getters, with no logic of its
 * own. Any of the lists or the time may be null when the response leaves that part out.
 */
package com.jh.news.v4;

import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.Date;
import java.util.List;

/**
 * 栏目的一页新闻（QueryParts的应答）：新闻、热点、栏目的增改删与这次的栏目修改时间
 */
public class QueryPartReturnDTO {

	/**
	 * The field names keep their capitals because, under Gson's default naming as used in
	 * GsonUtil, each field name is the JSON key. Renaming a field stops it from being filled.
	 */
	private Date Modifytime;
	private List<EditPartInfo> EditParts;
	private List<ReturnNewsDTO> NewsInfoDTOs;
	private List<HotSpotNewsDTO> HotSpot;

	public Date getModifytime() {
		return Modifytime;
	}

	public void setModifytime(Date modifytime) {
		this.Modifytime = modifytime;
	}

	public List<EditPartInfo> getEditParts() {
		return EditParts;
	}

	public void setEditParts(List<EditPartInfo> editParts) {
		this.EditParts = editParts;
	}

	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnNewsDTO> newsInfoDTOs) {
		this.NewsInfoDTOs = newsInfoDTOs;
	}

	public List<HotSpotNewsDTO> getHotSpot() {
		return HotSpot;
	}

	public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
		this.HotSpot = hotSpot;
	}
}

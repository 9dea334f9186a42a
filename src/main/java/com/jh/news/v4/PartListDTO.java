/*
 * Bean for a paper's first page. Result defaults to false, so an object whose producer never marks
 * it reads as a failure; PaperId and PaperName start null.
 */
package com.jh.news.v4;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸的首页：报纸的编号、名称与栏目列表（QueryFirstPage的应答）
 */
public class PartListDTO {

	private String PaperId;
	private String PaperName;
	private boolean Result;
	/**
	 * 新建时为空列表，调用者直接add
	 */
	private List<PartDTO> PartList = new ArrayList<PartDTO>();

	public List<PartDTO> getPartList() {
		// Unlike the list getters in ReturnUserDTO, this returns the stored list without a null
		// repair, so after setPartList(null) callers get null.
		return PartList;
	}

	public void setPartList(List<PartDTO> partList) {
		this.PartList = partList;
	}

	public String getPaperId() {
		return PaperId;
	}

	public void setPaperId(String paperId) {
		this.PaperId = paperId;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		this.PaperName = paperName;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}
}

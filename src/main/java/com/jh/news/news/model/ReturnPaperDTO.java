package com.jh.news.news.model;

/**
 * 报纸与它的栏目
 */
public class ReturnPaperDTO {

	private String PaperId;
	private ReturnPartListDTO ReturnPartListDTO;

	public String getPaperId() {
		return PaperId;
	}

	public void setPaperId(String paperId) {
		this.PaperId = paperId;
	}

	public ReturnPartListDTO getReturnPartListDTO() {
		return ReturnPartListDTO;
	}

	public void setReturnPartListDTO(ReturnPartListDTO returnPartListDTO) {
		this.ReturnPartListDTO = returnPartListDTO;
	}
}

/*
 * Describes one paper the user can read. Its column list is attached once loaded, and
 * ReturnPartListDTO stays null until it is set.
 */
package com.jh.news.news.model;

/**
 * 报纸与它的栏目：{PaperId, PaperName, Default（用户的默认报纸）, Order（排序）}
 */
public class ReturnPaperDTO {

	private String PaperId;
	private String PaperName;
	private boolean Default;
	private int Order;
	/**
	 * The field and its type share the name ReturnPartListDTO. In a type position the name means
	 * the class, and in an expression it means this field.
	 */
	private ReturnPartListDTO ReturnPartListDTO;

	public ReturnPaperDTO() {
	}

	/**
	 * Builds a paper known only by its id. The name, Default and Order keep their zero values
	 * until filled in.
	 */
	public ReturnPaperDTO(String paperId) {
		this.PaperId = paperId;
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

	public boolean isDefault() {
		return Default;
	}

	public void setDefault(boolean isDefault) {
		this.Default = isDefault;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		this.Order = order;
	}

	public ReturnPartListDTO getReturnPartListDTO() {
		return ReturnPartListDTO;
	}

	public void setReturnPartListDTO(ReturnPartListDTO returnPartListDTO) {
		this.ReturnPartListDTO = returnPartListDTO;
	}
}

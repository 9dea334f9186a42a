/*
 * Bean for one change to a section. Status, OrderStatus and Order are ints that default to 0 when
 * unset, and 0 is neither Status value named above, so an unset Status is neither an add nor a
 * delete.
 */
package com.jh.news.v4;

/**
 * 服务器上栏目的一次编辑：Status 1为增加或修改、2为删除；OrderStatus 1为可调整顺序、0为固定
 */
public class EditPartInfo {

	private int Status;
	private String PartId;
	private String PartName;
	private int OrderStatus;
	private int Order;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		this.PartId = partId;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		this.PartName = partName;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.OrderStatus = orderStatus;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		this.Order = order;
	}
}

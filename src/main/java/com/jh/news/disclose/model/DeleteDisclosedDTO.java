/*
 * Request body naming the disclosure ids to delete; getRevelationIds never returns null.
 */
package com.jh.news.disclose.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除爆料的请求：RevelationIds为要删除的爆料id
 */
public class DeleteDisclosedDTO {

	private List<String> RevelationIds = new ArrayList<String>();

	public List<String> getRevelationIds() {
		// Recreates the list after setRevelationIds(null), so callers can always add to the
		// result.
		if (RevelationIds == null) {
			RevelationIds = new ArrayList<String>();
		}
		return RevelationIds;
	}

	public void setRevelationIds(List<String> revelationIds) {
		this.RevelationIds = revelationIds;
	}
}

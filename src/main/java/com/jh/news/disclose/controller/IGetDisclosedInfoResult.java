/*
 * Callback pair reporting either a fetched disclosure list or a failed query.
 */
package com.jh.news.disclose.controller;

import com.jh.news.disclose.model.DisclosedInfoDTO;

import java.util.List;

/**
 * 查询爆料的结果
 */
public interface IGetDisclosedInfoResult {

	public void success(List<DisclosedInfoDTO> data);

	public void fail();
}

package com.jh.news.praise.model;

import com.jh.common.bean.ReturnInfoExt;

/**
 * 服务的一般应答（IsSuccess、Message）
 */
public class ReturnInfoDTOExt extends ReturnInfoExt {
}

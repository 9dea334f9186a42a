package com.jh.common.bean;

/**
 * 服务的一般应答（IsSuccess、Message）
 */
public class ReturnInfo extends ReturnInfoExt {
}

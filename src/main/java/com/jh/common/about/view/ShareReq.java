package com.jh.common.about.view;

/**
 * 获取分享内容的请求，应用由会话确定
 */
public class ShareReq {
}

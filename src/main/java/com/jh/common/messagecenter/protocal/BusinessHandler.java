package com.jh.common.messagecenter.protocal;

/**
 * 业务消息
 */
public class BusinessHandler extends MessageHandler {
}

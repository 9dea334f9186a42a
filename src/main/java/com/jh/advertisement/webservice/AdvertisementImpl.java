/*
 * Client for two advertisement service methods. request joins the configured app address, SERVICE
 * and the method name, sends the request object serialized by GsonUtil through the session web
 * client, and returns the raw response text. Each public method then parses that text into its
 * result type.
 */
package com.jh.advertisement.webservice;

import com.jh.advertisement.bean.AdsSubmitRequest;
import com.jh.advertisement.bean.AdsSubmitResponseDTO;
import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 广告服务：带会话的客户端请求配置的应用服务地址
 */
public class AdvertisementImpl {

	private static final String SERVICE = "Pelmedor.AMP.ADM.SV.AdvertisementSV.svc/";

	private String request(String method, Object request) throws JHException {
		try {
			// The URL is rebuilt on every call, so a change to the configured address applies to
			// the next request.
			return ContextDTO.getWebClient().request(
					AddressConfig.getInstance().getAPPAddress() + SERVICE + method, GsonUtil.format(request));
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialized session becomes a JHException, so callers handle one checked type.
			throw new JHException(e);
		}
	}

	public List<AdvertiseResponseDTO> getLoadingAdvertisement(AdvertiseRequest request) throws JHException {
		return GsonUtil.parseList(request("GetLoadingAdvertisement", request), AdvertiseResponseDTO.class);
	}

	public AdsSubmitResponseDTO submitAdvertisement(AdsSubmitRequest request) throws JHException {
		return GsonUtil.parseMessage(request("SubmitAdvertisement", request), AdsSubmitResponseDTO.class);
	}
}

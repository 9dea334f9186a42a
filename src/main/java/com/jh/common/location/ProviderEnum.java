/*
 * Maps the two supported choices to LocationManager provider names, which LocationService reads.
 */
package com.jh.common.location;

import android.location.LocationManager;

/**
 * 定位方式
 */
public enum ProviderEnum {
	NETWROK(LocationManager.NETWORK_PROVIDER), GPS(LocationManager.GPS_PROVIDER);

	final String provider;

	ProviderEnum(String provider) {
		this.provider = provider;
	}
}

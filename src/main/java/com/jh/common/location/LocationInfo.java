/*
 * Wraps the address lines of one fix; the list can be empty when geocoding found nothing or
 * failed.
 */
package com.jh.common.location;

import java.util.List;

/**
 * 一次定位得到的地址
 */
public class LocationInfo {

	private List<String> addresses;

	public LocationInfo(List<String> addresses) {
		this.addresses = addresses;
	}

	public List<String> getAddresses() {
		return addresses;
	}
}

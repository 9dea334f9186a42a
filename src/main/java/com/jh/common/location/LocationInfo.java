package com.jh.common.location;

import android.location.Location;

import java.util.List;

/**
 * 一次定位的位置及其地址
 */
public class LocationInfo {

	private Location location;
	private List<String> addresses;

	public LocationInfo(Location location, List<String> addresses) {
		this.location = location;
		this.addresses = addresses;
	}

	public Location getLocation() {
		return location;
	}

	public List<String> getAddresses() {
		return addresses;
	}
}

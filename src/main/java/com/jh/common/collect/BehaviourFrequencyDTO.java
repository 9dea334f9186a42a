/*
 * Read-only collection settings: location, login and interface frequencies and a location hour,
 * all ints that stay 0 when not set.
 */
package com.jh.common.collect;

/**
 * 采集频率
 */
public class BehaviourFrequencyDTO {

	private int LocationFrequency;
	private int LoginFrequency;
	private int InterfaceFrequency;
	private int LocationHour;

	public int getLocationFrequency() {
		return LocationFrequency;
	}

	public int getLoginFrequency() {
		return LoginFrequency;
	}

	public int getInterfaceFrequency() {
		return InterfaceFrequency;
	}

	public int getLocationHour() {
		return LocationHour;
	}
}

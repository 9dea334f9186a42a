/*
 * Tracks location for any number of JHLocationListeners through one singleton. Each listener gets
 * its own platform LocationListener, registered on the main looper. Each fix is geocoded on a new
 * thread, stored as the latest address list, and then delivered to that listener on the main
 * thread. Methods that touch the listener map or the address are synchronized on the instance.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jh.app.util.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位服务：经LocationManager定位，用Geocoder把位置解析为地址后回调JHLocationListener（主线程）
 */
public class LocationService {

	private static LocationService instance = new LocationService();

	/**
	 * Replaced on every registration with the service from that call's context; unregisterListener
	 * uses whichever one was set last.
	 */
	private LocationManager manager;
	private Geocoder geocoder;
	/**
	 * Maps each caller's listener to its platform listener so that unregister removes the right
	 * one.
	 */
	private Map<JHLocationListener, LocationListener> listeners = new HashMap<JHLocationListener, LocationListener>();
	/**
	 * Shared by all listeners; it holds the latest fix from any of them.
	 */
	private List<String> address = new ArrayList<String>();

	public static LocationService getInstance() {
		return instance;
	}

	public synchronized void registerListener(final Context context, ProviderEnum provider,
			long minTime, float minDistance, final JHLocationListener listener) {
		// A listener that is already registered is ignored, so its provider and intervals cannot
		// change without unregistering first.
		if (listeners.containsKey(listener)) {
			return;
		}
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (geocoder == null) {
			// Created once with the application context and default locale, and reused by later
			// registrations.
			geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
		}
		LocationListener locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(final Location location) {
				// Geocoding can block on the network, so each fix runs it on its own thread
				// instead of the main looper.
				new Thread() {

					@Override
					public void run() {
						final List<String> addresses = getAddresses(location);
						// Written under the instance lock so that getAddress sees a complete list.
						synchronized (LocationService.this) {
							address = addresses;
						}
						MainHandler.getHandler().post(new Runnable() {

							@Override
							public void run() {
								listener.onLocationChanged(new LocationInfo(addresses));
							}
						});
					}
				}.start();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// Updates arrive on the main looper whichever thread registers.
			manager.requestLocationUpdates(provider.provider, minTime, minDistance,
					locationListener, Looper.getMainLooper());
			// Stored only after the request succeeds. If the request throws, for example without
			// location permission, the listener stays unregistered and can be registered again.
			listeners.put(listener, locationListener);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public synchronized void unregisterListener(JHLocationListener listener) {
		LocationListener locationListener = listeners.remove(listener);
		if (locationListener != null) {
			manager.removeUpdates(locationListener);
		}
	}

	/**
	 * 最近一次定位的地址
	 */
	public synchronized List<String> getAddress() {
		return address;
	}

	private List<String> getAddresses(Location location) {
		List<String> result = new ArrayList<String>();
		try {
			// Asks the geocoder for at most one result.
			List<Address> list = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null) {
				for (Address item : list) {
					// The maximum index is inclusive, so an address whose maximum index is 2 gives
					// three lines.
					for (int i = 0; i <= item.getMaxAddressLineIndex(); i++) {
						result.add(item.getAddressLine(i));
					}
				}
			}
		} catch (Exception e) {
			// Any failure yields the lines gathered so far, usually an empty list.
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Receives the geocoded address lines for each location fix, on the main thread.
 */
package com.jh.common.location;

public interface JHLocationListener {

	void onLocationChanged(LocationInfo location);
}

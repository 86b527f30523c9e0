/*
 * Callback target for AirQApp's location client. a stores any non-null location in lastLocation
 * and always clears locating, which ends requestLocation's wait; b does nothing.
 */
package com.galdetia.airq;

import com.baidu.location.BDLocation;

public class AppLocationListener implements com.baidu.location.d {
	final AirQApp app;
	public AppLocationListener(AirQApp airQApp) {
		this.app = airQApp;
	}

	@Override
	public void a(BDLocation location) {
		if (location != null) {
			app.lastLocation = location;
		}
		app.locating = false;
	}

	@Override
	public void b(BDLocation location) {

	}
}

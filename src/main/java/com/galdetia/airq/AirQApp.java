/*
 * Application object that owns the location client. requestLocation sets locating, starts a
 * request and polls until AppLocationListener clears the flag and fills lastLocation.
 */
package com.galdetia.airq;

import android.app.Application;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.j;
import com.baidu.location.n;
import com.galdetia.airq.devicecontroller.BluetoothManager;

public class AirQApp extends Application {
	static public String logTag = "";
	public j locationClient = null;
	public AppLocationListener locationListener = new AppLocationListener(this);
	BDLocation lastLocation = null;
	Boolean locating = false;

	private void configureLocationOption() {
		n option = new n();

		option.a(false);
		option.c("");

		option.b(true);
		option.b("all");
		option.a("");
		option.c(true);
		option.a(5);

		option.a(500.0F);
		option.b(true);

		locationClient.a(option);
	}

	/**
	 * Returns null at once if a request is already running, and null at the end if no non-null
	 * location arrived. Example: a callback at 1.2 s is seen after the third 500 ms sleep, and the
	 * remaining iterations do not sleep, so the call returns at about 1.5 s. With no callback it
	 * gives up after 20 sleeps, about 10 s.
	 */
	public BDLocation requestLocation() {
		if (locating)
			return null;

		locating = true;
		lastLocation = null;

		locationClient.e();

		configureLocationOption();
		locationClient.d();

		if (locationClient != null && locationClient.c()) {
			configureLocationOption();
			locationClient.b();
		}

		// 等待定位回调，最多 20 次，每次 500ms
		for (int i = 0; i < 20; i++) {
			try {
				if (locating) {
					Thread.sleep(500);
					continue;
				}

				if (locationClient != null && locationClient.c()) {
					locationClient.e();
				}
			} catch (Exception e) {
				Log.i(logTag, e.toString());
			}
		}

		if (locationClient != null && locationClient.c()) {
			locationClient.e();
		}

		// Cleared here as well, so a request whose callback never came does not block the next
		// one.
		locating = false;
		return lastLocation;
	}

	@Override
	public void onCreate() {
		locationClient = new j(this);
		locationClient.a("");
		locationClient.b(locationListener);
		super.onCreate();
		BluetoothManager.getInstance();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		BluetoothManager.getInstance().close();
	}
}

/*
 * Stand-in for the location client (its library and service are not served by any registry).
 * A request takes the phone's last known location from LocationManager (GPS, else network) and
 * its address from Geocoder, and calls the listener back with the result.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class j {
	private final Context context;
	/** The phone's geocoder; a run sets what it answers through Robolectric's shadow. */
	public final Geocoder geocoder;
	private d listener;
	private n option = new n();
	private boolean started;

	public j(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void a(String key) {
	}

	public void b(d listener) {
		this.listener = listener;
	}

	public void a(n option) {
		this.option = option;
	}

	public void d() {
		started = true;
	}

	public boolean c() {
		return started;
	}

	public void e() {
		started = false;
	}

	public void b() {
		if (!started || listener == null)
			return;
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		result.type = 61;
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			result.type = 161;
		}
		if (location == null) {
			result.type = 62;
		} else {
			result.latitude = location.getLatitude();
			result.longitude = location.getLongitude();
			if (option.withAddress)
				findAddress(result);
		}
		listener.a(result);
	}

	private void findAddress(BDLocation result) {
		try {
			List<Address> found = geocoder.getFromLocation(result.latitude, result.longitude, 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				result.province = address.getAdminArea();
				result.city = address.getLocality();
				result.district = address.getSubLocality();
				result.address = address.getAddressLine(0);
			}
		} catch (Exception e) {
			Log.w("location", "no address: " + e);
		}
	}
}

/*
 * Reads Wi-Fi state through WifiManager and ConnectivityManager. The connection info is captured
 * once in the constructor, so later SSID checks use that snapshot.
 */
package com.galdetia.airq.smartconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiHelper {

	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private Context context;
	
	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		this.context = context;
	}
	
	private final Boolean isWifiConnected() {
		boolean isWifiConnected = wifiManager.isWifiEnabled()
				&& !"".equals(wifiInfo.getSSID())
				&& !"<none>".equals(wifiInfo.getBSSID());

		if (!isWifiConnected) {
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}

		return false;
	}

	/**
	 * The gateway int holds its first octet in the low byte. The first three octets are kept and
	 * the last is set to 255, so bytes b0, b1, b2 from the low end give b0.b1.b2.255.
	 */
	public final String getGatewayIp() {
		int ipInt = wifiManager.getDhcpInfo().gateway;
		return String.format("%d.%d.%d.%d", (ipInt & 0xff),
				(ipInt >> 8 & 0xff), (ipInt >> 16 & 0xff), 255);
	}
	
	public final String getCurrentSsid() {
		// Null when Wi-Fi is not connected.
		return isWifiConnected() ? wifiInfo.getSSID() : null;
	}
}

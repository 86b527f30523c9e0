/*
 * A singleton that wraps the phone's WifiManager and ConnectivityManager. getInstance stores a
 * context and the system services fetched from it, and every other method relies on those, so a
 * first call with a null context leaves them null. connect builds a WifiConfiguration for an SSID
 * and cipher, then asks Android to add and enable it. isConnectedTo and getConnectedSsid compare
 * against the current connection with Android's surrounding quotes stripped, while getCurrentSsid
 * asks WifiHelper instead.
 */
package com.galdetia.airq.devicecontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdetia.airq.smartconfig.WifiHelper;

/**
 * The phone's Wi-Fi: switched on at start, joining a network, and what it is connected to.
 */
public class AppStartup {
	private static AppStartup instance;
	private Context context;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;

	/**
	 * A non-null context replaces the stored one, as CommandDispatcher.getInstance does.
	 */
	public static AppStartup getInstance(Context context) {
		if (instance == null)
			instance = new AppStartup();
		if (context != null) {
			instance.context = context;
			// The services are fetched again from each new context, so they always belong to the
			// latest one given.
			instance.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			instance.connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return instance;
	}

	public void start() {
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Adds a network for the SSID with the cipher's key settings and enables it.
	 */
	public boolean connect(String ssid, String password, WifiCipher cipher) {
		if (ssid == null || ssid.equals(""))
			return false;
		WifiConfiguration config = new WifiConfiguration();
		// Android expects a quoted SSID. A quoted key is read as a text passphrase rather than
		// hex.
		config.SSID = "\"" + ssid + "\"";
		if (cipher == WifiCipher.WIFICIPHER_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// WEP uses shared-key authentication with key slot 0 and no WPA key management.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (cipher == WifiCipher.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			// Open networks, and a null cipher, get no key management.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int id = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure. Passing true to enableNetwork disables the other saved
		// networks so the phone moves to this one.
		return id != -1 && wifiManager.enableNetwork(id, true);
	}

	public void tryConnect(String ssid, String password, WifiCipher cipher) {
		// The result is dropped; callers that need it call connect.
		connect(ssid, password, cipher);
	}

	public boolean isConnectedTo(String ssid) {
		String current = getConnectedSsid();
		// The argument is unquoted too, so "\"AP\"" and "AP" both match a connection to AP.
		return ssid != null && current != null && current.equals(unquote(ssid));
	}

	/**
	 * The SSID without Android's quotes, or null when there is none.
	 */
	public String getConnectedSsid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// Android reports "<unknown ssid>" when there is no connection.
		if (ssid == null || ssid.equals("") || ssid.equals("<unknown ssid>"))
			return null;
		return unquote(ssid);
	}

	public String getCurrentSsid() {
		return new WifiHelper(context).getCurrentSsid();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String unquote(String ssid) {
		// The length check keeps a lone quote character from reaching substring(1, 0), which would
		// throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}
}

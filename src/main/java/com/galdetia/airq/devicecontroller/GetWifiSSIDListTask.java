/*
 * Scans Wi-Fi for the device list on its own thread. When no network is available it sends Fail
 * 0007. Otherwise it keeps the scan results whose SSID starts with "AirQua" and returns them as
 * MobileSSIDList, and a null or empty scan ends in the command's default error.
 */
package com.galdetia.airq.devicecontroller;

import android.net.wifi.ScanResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GetWifiSSIDListTask implements Runnable {
	final GetDeviceListCommand command;

	GetWifiSSIDListTask(GetDeviceListCommand command) {
		this.command = command;
	}

	@Override
	public void run() {
		if (!AppStartup.getInstance(command.request.context)
				.isNetworkAvailable()) {
			try {
				JSONObject data = new JSONObject();
				data.put("Fail", "0007");
				command.sendError(data);
			} catch (Exception ex) {
				return;
			}
		} else {
			WifiScanner scanner = new WifiScanner(command.request.context);
			List<ScanResult> list = scanner.getScanResults();
			if (list != null && list.size() > 0) {
				JSONObject data = new JSONObject();
				JSONArray devices = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					// A scan that has results but no matching SSID still succeeds, with an empty
					// array unless mock names are added.
					if (list.get(i).SSID.startsWith("AirQua")) {
						devices.put(list.get(i).SSID);
					}
				}

				if (AppConfig.mockData) {
					devices.put("TestAP001");
					devices.put("AirQua567891");
					devices.put("AirQua09875f");
				}

				try {
					data.put("MobileSSIDList", devices);
					command.sendSuccess(data);
				} catch (Exception ex) {
					command.sendError(null);
				}
			} else {
				command.sendError(null);
			}
		}
	}
}

/*
 * Runs on its own thread, started by GetDeviceListCommand, and reads devices from BluetoothManager
 * to report their labels as the MobileSSIDList array. A null or empty list calls sendError(null),
 * which the command fills with its default Fail code.
 */
package com.galdetia.airq.devicecontroller;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GetBluetoothDeviceListTask implements Runnable {
	final GetDeviceListCommand command;

	GetBluetoothDeviceListTask(GetDeviceListCommand command) {
		this.command = command;
	}

	@Override
	public void run() {
		BluetoothManager bluetoothObj = BluetoothManager.getInstance();
		List<BluetoothDevice> list = bluetoothObj
				.getDeviceList(command.request.context);
		if (list != null && list.size() != 0) {
			JSONObject data = new JSONObject();
			JSONArray devices = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				String deviceName = list.get(i).getName();
				// A device without a name is listed by its address, so each device adds exactly
				// one string.
				if (deviceName == null) {
					deviceName = list.get(i).getAddress();
				}
				devices.put(deviceName);
			}

			// The mock names are added only when the real list was non-empty, so an empty list
			// still ends in an error.
			if (AppConfig.mockData) {
				devices.put("TestAP001");
				devices.put("AirQua567891");
				devices.put("AirQua09875f");
			}

			try {
				data.put("MobileSSIDList", devices);
				command.sendSuccess(data);
			} catch (Exception ex) {
			}
		} else {
			command.sendError(null);
		}
	}
}

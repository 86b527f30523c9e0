/*
 * Lists devices the phone can reach. begin starts a Bluetooth task when AppConfig.useBluetooth is
 * set and a Wi-Fi scan task otherwise, and each task calls sendSuccess or sendError on this
 * command. An error sent without a payload carries Fail code 0001.
 */
package com.galdetia.airq.devicecontroller;

import android.util.Log;

import org.json.JSONObject;

public class GetDeviceListCommand extends BaseCommand {
	public GetDeviceListCommand() {
		this.commandName = "GetDeviceList";
	}

	private void startBluetoothScan() {
		Thread thread = new Thread(new GetBluetoothDeviceListTask(this),
				"getBluetoothDeviceList");
		thread.start();
	}

	private void startWifiScan() {
		Thread thread = new Thread(new GetWifiSSIDListTask(this));
		thread.start();
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request)) {

			if (AppConfig.useBluetooth) {
				startBluetoothScan();
			} else {
				startWifiScan();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCommandReturn(String result) {
		// This command doesn't use device replies; it only logs them.
		Log.e(GetDeviceListCommand.class.getName(), "Error.");
	}

	@Override
	protected void sendError(JSONObject data) {
		try {
			if (data == null) {
				data = new JSONObject();
				data.put("Fail", "0001");
			}
			super.sendError(data);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onFinish() {
		this.sendError(null);
	}

	@Override
	protected void sendSuccess(JSONObject data) {
		super.sendSuccess(data);
	}

}

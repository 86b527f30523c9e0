/*
 * Reads the current SSID through a new WifiHelper and answers the command with an SSID key. A null
 * SSID or a JSON exception falls back to the command's default error.
 */
package com.galdetia.airq.devicecontroller;

import com.galdetia.airq.smartconfig.WifiHelper;

import org.json.JSONObject;

class GetCurrentSSIDTask implements Runnable {
	final GetCurrentSSIDCommand command;

	GetCurrentSSIDTask(GetCurrentSSIDCommand command) {
		this.command = command;
	}

	@Override
	public void run() {

		command.ssidReader = new WifiHelper(command.request.context);
		String ssid = command.ssidReader.getCurrentSsid();
		if (ssid != null) {
			try {
				JSONObject data = new JSONObject();
				data.put("SSID", ssid);
				command.sendSuccess(data);
			} catch (Exception ex) {
				command.sendError(null);
			}
		} else {
			command.sendError(null);
		}
	}
}

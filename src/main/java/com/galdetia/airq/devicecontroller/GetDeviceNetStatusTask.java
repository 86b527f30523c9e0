/*
 * Does the status query off the caller's thread. In mock mode it sends a fixed success at once.
 * Otherwise a failed connect or NSA send is answered here with the command's default error, and a
 * successful send leaves the answer to the command's onCommandReturn.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

class GetDeviceNetStatusTask implements Runnable {
	final GetDeviceNetStatusCommand command;

	GetDeviceNetStatusTask(GetDeviceNetStatusCommand command) {
		this.command = command;
	}

	@Override
	public void run() {
		if (AppConfig.mockData) {
			JSONObject data = new JSONObject();
			try {
				data.put("DeviceNetStatus", "0");
				data.put("SerialNumber", "t1");
				data.put("DeviceType", "N1");
				command.sendSuccess(data);
			} catch (Exception ex) {
			}
		} else {
			try {
				if (!command.request.dispatcher.connect()
						|| !DeviceConnection.getInstance().sendCommand("NSA")) {
					command.sendError(null);
				}
			} catch (Exception ex) {
			}
		}
	}

}

/*
 * Drives one switch-status query. It marks the command as waiting, starts discovery through
 * DeviceConnection and polls waiting. It then closes the connection and replies with Status 1 and
 * three switch flags, or with an error of Status 0.
 */
package com.galdetia.airq.devicecontroller;

import com.galdetia.airq.network.DeviceConnection;

import org.json.JSONObject;

class WifiSwitchTask implements Runnable {

	WifiSwitchTask(WifiSwitchCommand command) {
		this.command = command;
	}

	final WifiSwitchCommand command;

	@Override
	public void run() {
		try {
			// waiting must be set before discover starts its thread; otherwise a quick applyStatus
			// could clear it and then be overwritten.
			command.waiting = true;
			DeviceConnection.getInstance(command.request.context).discover(command);
			// Polls up to 100 times at 500 ms intervals, giving applyStatus about 50 seconds.
			for (int i = 0; i < 100; i++) {
				if (command.waiting)
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
				else
					break;
			}
			if (!command.waiting && !DeviceConnection.deviceIp.equals("")) {
				DeviceConnection.getInstance(command.request.context).close();

			} else {
				DeviceConnection.getInstance(command.request.context).close();
				try {
					JSONObject data = new JSONObject();
					data.put("Status", "0");
					command.sendError(data);
				} catch (Exception e) {
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("Status", "1");
			data.put("Switch1", command.switchStates[0] ? "1" : "0");
			data.put("Switch2", command.switchStates[1] ? "1" : "0");
			data.put("Switch3", command.switchStates[2] ? "1" : "0");
			command.sendSuccess(data);
		} catch (Exception e) {

		}
	}

}

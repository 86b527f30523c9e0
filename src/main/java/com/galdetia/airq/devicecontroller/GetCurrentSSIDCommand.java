/*
 * Reports the phone's current Wi-Fi SSID. begin hands the lookup to GetCurrentSSIDTask on a new
 * thread, which fills ssidReader and calls back sendSuccess or sendError, with Fail code 0011 when
 * no payload is given.
 */
package com.galdetia.airq.devicecontroller;

import com.galdetia.airq.smartconfig.WifiHelper;

import org.json.JSONObject;

public class GetCurrentSSIDCommand extends BaseCommand {
	WifiHelper ssidReader;

	public GetCurrentSSIDCommand() {
		this.commandName = "GetCurrentSSID";
	}

	private void startSsidThread() {
		Thread thread = new Thread(new GetCurrentSSIDTask(this));
		thread.start();
	}

	@Override
	public Boolean begin(CommandRequest request) {
		// begin skips the base check and sets request itself, and the task reads request.context,
		// so this assignment must come before the thread starts.
		this.request = request;
		startSsidThread();
		return true;
	}

	@Override
	protected void sendError(JSONObject data) {
		try {
			if (data == null) {
				data = new JSONObject();
				data.put("Fail", "0011");
			}
			super.sendError(data);
		} catch (Exception ex) {
		}
	}

}

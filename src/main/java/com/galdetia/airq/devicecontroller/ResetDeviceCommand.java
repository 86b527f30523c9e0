/*
 * Resets the dispatcher, then stores the device address the next connect or reconnect will use.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

/**
 * Chooses the device the next link goes to: args[0].address, an SSID from the Wi-Fi list or a
 * Bluetooth address. The link is reset first, as "init" does.
 */
public class ResetDeviceCommand extends BaseCommand {
	public ResetDeviceCommand() {
		this.commandName = "ResetDevice";
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (!super.begin(request))
			return false;
		JSONObject args = request.args.optJSONObject(0);
		// A missing object or address gives "", which answers error "0002".
		String address = args == null ? "" : args.optString("address", "");
		if (address.equals("")) {
			try {
				JSONObject data = new JSONObject();
				data.put("Fail", "0002");
				sendError(data);
			} catch (Exception e) {
			}
			// The result is true even after the error, so the command still becomes
			// currentCommand.
			return true;
		}
		// Order matters: reset clears deviceAddress, so the address is set after "init".
		request.dispatcher.executeCommand("init", request.args, request.callback);
		request.dispatcher.setDeviceAddress(address);
		sendSuccess(null);
		return true;
	}
}

/*
 * Queries the device's network status. GetDeviceNetStatusTask connects and sends NSA, and the NSR
 * reply is then handled here, where it becomes a result with the dispatcher's serial number and
 * device type.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

public class GetDeviceNetStatusCommand extends BaseCommand {
	public GetDeviceNetStatusCommand() {
		this.commandName = "GetDeviceNetStatus";
	}

	private Boolean startStatusThread() {
		Thread thread = new Thread(new GetDeviceNetStatusTask(this));
		thread.start();
		return true;
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request)) {
			return startStatusThread();
		} else {
			return false;
		}
	}

	@Override
	public void onCommandReturn(String result) {

		// A reply without the NSR prefix produces no result.
		if (result.startsWith("NSR")) {
			JSONObject data = new JSONObject();
			try {
				data.put("SerialNumber", request.dispatcher.serialNumber);
				data.put("DeviceType", request.dispatcher.deviceType);

				// The status character sits at index 4, after the prefix and one separator.
				// "NSR,0" succeeds with status "0", while "NSR,2" goes out as an error with status
				// "2".
				if (result.charAt(4) == '0') {
					data.put("DeviceNetStatus", "0");
					this.sendSuccess(data);
				} else {
					data.put("DeviceNetStatus", String.valueOf(result.charAt(4)));
					this.sendError(data);
				}
			} catch (Exception ex) {
			}

		}
	}

	@Override
	protected void sendError(JSONObject data) {
		// An error sent without a payload still carries the same three keys, with status "4" and
		// empty serial number and device type.
		if (data == null) {
			data = new JSONObject();
			try {
				data.put("DeviceNetStatus", "4");
				data.put("SerialNumber", "");
				data.put("DeviceType", "");
			} catch (Exception ex) {
			}
		}
		super.sendError(data);
	}

	@Override
	public void onFinish() {
		this.sendError(null);
	}

}

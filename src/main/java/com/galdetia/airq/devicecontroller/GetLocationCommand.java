/*
 * Fetches the location. begin runs the base check, then starts LocationTask on a new thread and
 * returns true without waiting. An error with no payload carries Fail code 0010, and onFinish
 * reports that error.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

public class GetLocationCommand extends BaseCommand {
	public GetLocationCommand() {
		this.commandName = "GetLocation";
	}

	private Boolean startLocationThread() {
		Thread thread = new Thread(new LocationTask(this));
		thread.start();
		return true;
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request)) {
			return startLocationThread();
		} else {
			return false;
		}
	}

	@Override
	protected void sendError(JSONObject data) {
		try {
			if (data == null) {
				data = new JSONObject();
				data.put("Fail", "0010");
			}
			super.sendError(data);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onFinish() {
		this.sendError(null);
	}

}

/*
 * Ends the setting session by asking the request's dispatcher to stop, and reports success or
 * failure from that result. A failed base begin, a stop that returns false and onFinish all send
 * an error that defaults to Fail code 0009.
 */
package com.galdetia.airq.devicecontroller;

import android.util.Log;

import org.json.JSONObject;

public class FinishSettingCommand extends BaseCommand {
	public FinishSettingCommand() {
		this.commandName = "FinishSetting";
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request)) {

			Log.e(FinishSettingCommand.class.getName(), "Error:FinishSettingCommand");
			
			if (this.request.dispatcher.stop()) {
				sendSuccess(null);
			} else {
				sendError(null);
			}
			return true;
		} else {
			this.sendError(null);
			return false;
		}
	}

	@Override
	protected void sendError(JSONObject data) {
		if (data == null) {
			data = new JSONObject();
			try {
				data.put("Fail", "0009");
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

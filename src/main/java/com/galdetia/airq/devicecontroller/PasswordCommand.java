/*
 * Runs the device AP password change. begin claims the dispatcher and starts WifiConfigTask on a
 * new thread, and text replies arrive through onCommandReturn. An SPA reply leads either to a
 * reconnect or to sending NSA over the socket session, depending on AppConfig.useSocketSession. An
 * NSR reply stops the dispatcher and answers with success or a Fail code. Errors built without
 * data carry Fail 0005.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

public class PasswordCommand extends BaseCommand {
	Boolean waiting = false;
	String passwordBuffer = "";

	public PasswordCommand() {

		commandName = "SetDeviceAPPasswd";
	}

	private Boolean startTask() {
		new Thread(new WifiConfigTask(this)).start();
		return true;
	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request))
			return startTask();
		else
			return false;
	}

	@Override
	public void onCommandReturn(String response) {
		// Both prefixes carry a status character at index 4, so a reply must be at least five
		// characters long or charAt throws.
		if (response.startsWith("SPA")) {
			if (response.charAt(4) == '1') {
				sendError(null);
				return;
			}
			// Without a socket session it waits one second, then asks the dispatcher to reconnect,
			// and answers Fail 0005 if that returns false.
			if (!AppConfig.useSocketSession) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				if (!request.dispatcher.reconnect()) {
					sendError(null);
				}
			} else {
				if (request.dispatcher.getSocketSession().sendCommand("NSA")) {

				}
			}

		} else if (response.startsWith("NSR")) {
			// For status 0 or 2 it succeeds only if stop returns true, otherwise Fail 0006. Status
			// 1 gives Fail 0008 if stop succeeds, otherwise 0006. Status 3 gives Fail 0005, and
			// any other character sends nothing.
			if (response.charAt(4) == '0' || response.charAt(4) == '2') {
				if (request.dispatcher.stop()) {
					sendSuccess(null);
				} else {
					try {

						JSONObject data = new JSONObject();
						data.put("Fail", "0006");
						sendError(data);
					} catch (Exception e) {

					}
				}
			} else if (response.charAt(4) == '1') {
				try {
					if (request.dispatcher.stop()) {
						JSONObject data = new JSONObject();
						data.put("Fail", "0008");
						sendError(data);
					} else {
						JSONObject data = new JSONObject();
						data.put("Fail", "0006");
						sendError(data);
					}

				} catch (Exception e) {

				}

			} else if (response.charAt(4) == '3') {
				sendError(null);
			}
		}
	}

	@Override
	protected void sendError(JSONObject data) {
		if (data == null) {
			data = new JSONObject();
			try {
				data.put("Fail", "0005");
			} catch (Exception e) {
			}
		}
		super.sendError(data);
	}

	@Override
	protected void sendSuccess(JSONObject data) {
		super.sendSuccess(data);
	}

	@Override
	public void onFinish() {
		// Answers Fail 0005 through the callback, via the override above.
		sendError(null);
	}

}

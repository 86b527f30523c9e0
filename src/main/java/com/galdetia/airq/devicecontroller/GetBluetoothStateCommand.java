/*
 * begin reads the password, then runs the sender on a new thread. Whichever comes first among the
 * sender finishing, onSmartConfig and onFinish calls end. The running flag, checked and cleared
 * under the lock, lets only that first call stop the sender and answer.
 */
package com.galdetia.airq.devicecontroller;

import com.galdetia.airq.smartconfig.SmartConfigSender;

import org.json.JSONObject;

/**
 * Runs smart config: sends args[0].passwd through SmartConfigSender until the device announces
 * itself, then answers its id. smartconfig.ConfigReceiveTask reports the announcement.
 */
public class GetBluetoothStateCommand extends BaseCommand {
	private static GetBluetoothStateCommand instance;
	private boolean running = false;

	public GetBluetoothStateCommand() {
		this.commandName = "GetBluetoothState";
		// getInstance returns the most recently constructed command.
		instance = this;
	}

	public static GetBluetoothStateCommand getInstance() {
		return instance;
	}

	@Override
	public Boolean begin(CommandRequest request) {
		final String passwd;
		try {
			// The password is read before super.begin, so a missing argument refuses without
			// starting the base command.
			passwd = request.args.getJSONObject(0).getString("passwd");
		} catch (Exception e) {
			return false;
		}
		if (!super.begin(request))
			return false;
		running = true;
		final SmartConfigSender sender = SmartConfigSender.getInstance(request.context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sender.start();
				sender.sendSmartConfig(passwd);
				// If sendSmartConfig returns before any device announces itself, this answers with
				// the error. A later onSmartConfig call is then ignored.
				end(null);
			}
		}).start();
		return true;
	}

	public void onSmartConfig(String deviceId) {
		end(deviceId);
	}

	@Override
	public void onFinish() {
		end(null);
	}

	/**
	 * Stops the sender and answers once: the device's id, or an error without one.
	 */
	private void end(String deviceId) {
		synchronized (this) {
			if (!running)
				return;
			running = false;
		}
		SmartConfigSender.getInstance(request.context).stop();
		try {
			JSONObject data = new JSONObject();
			if (deviceId != null) {
				data.put("DeviceId", deviceId);
				sendSuccess(data);
			} else {
				data.put("Fail", "0004");
				sendError(data);
			}
		} catch (Exception e) {
		}
	}
}

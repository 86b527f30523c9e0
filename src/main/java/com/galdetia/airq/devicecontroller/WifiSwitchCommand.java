/*
 * Reports three switch states of a device on the local network. begin claims the dispatcher and
 * starts WifiSwitchTask, which waits until applyStatus clears waiting or its poll runs out.
 */
package com.galdetia.airq.devicecontroller;

public class WifiSwitchCommand extends BaseCommand {
	public WifiSwitchCommand() {
		commandName = "GetWIFISwitchStatus";
	}

	Boolean waiting = false;
	Boolean[] switchStates = new Boolean[] { false, false, false };

	private void startTask() {
		new Thread(new WifiSwitchTask(this)).start();

	}

	@Override
	public Boolean begin(CommandRequest request) {
		if (super.begin(request))
			this.request = request;
		else
			return false;
		try {
			startTask();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Bits 0, 1 and 2 of status set switches 0, 1 and 2. For example, status 5 (binary 101) gives
	 * true, false, true. A null address returns before the states or waiting are touched.
	 */
	public void applyStatus(String ipAddress, byte status) {
		if (ipAddress == null)
			return;
		if ((status & 1) == 1)
			switchStates[0] = true;
		else
			switchStates[0] = false;

		if (((status >> 1) & 1) == 1)
			switchStates[1] = true;
		else
			switchStates[1] = false;

		if (((status >> 2) & 1) == 1)
			switchStates[2] = true;
		else
			switchStates[2] = false;
		waiting = false;
	}

}

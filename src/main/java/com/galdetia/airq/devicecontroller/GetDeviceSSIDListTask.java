/*
 * Connects the dispatcher and sends SLQ after setting three retries, so even the first error reply
 * can be retried. A failed connect ends in the command's default error.
 */
package com.galdetia.airq.devicecontroller;

class GetDeviceSSIDListTask implements Runnable {
	final GetDeviceSSIDListCommand command;

	GetDeviceSSIDListTask(GetDeviceSSIDListCommand command) {
		this.command = command;
	}

	@Override
	public void run() {

		if (!command.request.dispatcher.connect()) {
			command.sendError(null);
		} else {
			command.retryCount = 3;
			command.request.dispatcher.getSocketSession().sendCommand("SLQ");
		}

	}
}

/*
 * Contract for starting, name-matching, finishing and failing one dispatcher command.
 */
package com.galdetia.airq.devicecontroller;

public interface CommandListener {
	Boolean begin(CommandRequest req);

	Boolean isCommand(String commandName);

	void onFinish();

	void sendFailure();
}

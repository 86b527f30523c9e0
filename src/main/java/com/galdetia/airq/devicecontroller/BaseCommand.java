/*
 * Common base for dispatcher commands. begin claims the shared dispatcher's busy flag and keeps
 * the request. sendSuccess, sendError and sendFailure answer through the request's callback and
 * release the dispatcher. Subclasses set commandName and override the empty hooks.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

public class BaseCommand implements CommandListener, CommandReplyListener {

	@Override
	public Boolean begin(CommandRequest request) {
		// A busy dispatcher rejects the command, and the stored request is left unchanged.
		if (request.dispatcher.getBusy())
			return false;
		this.request = request;
		this.request.dispatcher.setBusy(true);
		return true;
	}

	@Override
	public void onCommandReturn(String response) {
	}

	protected String commandName = "";
	protected CommandRequest request;

	@Override
	public Boolean isCommand(String commandName) {
		// The match ignores case. A null or empty argument never matches, so a subclass that
		// leaves commandName empty matches nothing.
		if (commandName != null && !commandName.equals("")
				&& commandName.equalsIgnoreCase(this.commandName))
			return true;
		return false;
	}

	@Override
	public void onFinish() {
	}

	protected void sendError(JSONObject data) {
		request.callback.error(data);
		request.dispatcher.setBusy(false);
		request.dispatcher.currentCommand = null;
	}

	protected void sendSuccess(JSONObject data) {
		// Null data is replaced by a Success 0000 payload.
		if (data == null) {
			data = new JSONObject();
			try {
				data.put("Success", "0000");
			} catch (Exception e) {
			}
		}
		request.callback.success(data);
		request.dispatcher.setBusy(false);
		request.dispatcher.currentCommand = null;
	}

	@Override
	public void sendFailure() {
		// Unlike sendError, this clears only the busy flag and leaves dispatcher.currentCommand as
		// it is.
		try {
			JSONObject data = new JSONObject();
			data.put("Fail", "0004");
			request.callback.error(data);
			request.dispatcher.setBusy(false);
		} catch (Exception e) {
		}
	}

}

/*
 * Stand-in for Cordova 2's CallbackContext (the Cordova library is not served by any registry).
 * It hands the answer to whoever made it; as in Cordova, a context answers once and later calls
 * are ignored.
 */
package org.apache.cordova.api;

import java.util.function.BiConsumer;

import org.json.JSONObject;

public class CallbackContext {
	private final BiConsumer<Boolean, JSONObject> receiver;
	private boolean finished;

	/**
	 * Cordova posts answers to the page's JavaScript; this stub only passes them to receiver.
	 */
	public CallbackContext(BiConsumer<Boolean, JSONObject> receiver) {
		this.receiver = receiver;
	}

	public void success(JSONObject message) {
		answer(true, message);
	}

	public void error(JSONObject message) {
		answer(false, message);
	}

	private void answer(boolean success, JSONObject message) {
		synchronized (this) {
			if (finished)
				return;
			finished = true;
		}
		receiver.accept(success, message);
	}
}

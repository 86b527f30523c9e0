/*
 * Stand-in for Cordova 2's CordovaPlugin (the Cordova library is not served by any registry).
 */
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class CordovaPlugin {
	/**
	 * In Cordova this method is not abstract and declares JSONException.
	 */
	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);
}

/*
 * Returns executeCommand's boolean to Cordova as whether the action was handled. getInstance
 * receives a null context on every call.
 */
package com.galdetia.airq.devicecontroller;

import android.content.Context;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

/**
 * Cordova entry point. Every action is passed to the CommandDispatcher.
 */
public class DeviceController extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		Context ctx = null;
		return CommandDispatcher.getInstance(ctx).executeCommand(action, args,
				callbackContext);
	}

}

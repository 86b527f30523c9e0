/*
 * Mutable holder of public fields passed to begin. BaseCommand relies on dispatcher and callback,
 * and subclasses read args and context.
 */
package com.galdetia.airq.devicecontroller;

import android.content.Context;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class CommandRequest {
	public CommandDispatcher dispatcher;
	public Context context;
	public String name;
	public CallbackContext callback;
	public JSONArray args;
	public String extra;
	public CommandReplyListener responder;
}

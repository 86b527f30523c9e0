/*
 * Callback through which a command receives a device reply string.
 */
package com.galdetia.airq.devicecontroller;

interface CommandReplyListener {
	void onCommandReturn(String result);
}

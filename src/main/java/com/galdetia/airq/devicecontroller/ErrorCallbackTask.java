/*
 * Reports a failed write from the command loop by passing "DATAERROR" to the connection's listener
 * on the executor.
 */
package com.galdetia.airq.devicecontroller;

class ErrorCallbackTask implements Runnable{
	final DeviceCommandLoop loop;
	ErrorCallbackTask(DeviceCommandLoop loop){
		this.loop = loop;
	}
	@Override
	public void run() {
		this.loop.device.callback.onCommandReturn("DATAERROR");
	}
}

package com.galdetia.airq.devicecontroller;

import android.util.Log;

public class ResponseDispatcher implements Runnable{
	final DeviceConnection device;
	public String response;
	public ResponseDispatcher(DeviceConnection device){
		this.device = device;
		this.response = "";
	}
	@Override
	public void run() {
		try{
			// Reads device.lastResponse when it runs, not the response field. Null or empty is
			// reported as "DATAERROR". Exceptions, such as a callback cleared by stop, are
			// swallowed.
			if(this.device.lastResponse != null && this.device.lastResponse.equals("") || this.device.lastResponse == null){
				Log.e(DeviceConnection.class.getName(), "Error:出现读错误");
				this.device.callback.onCommandReturn("DATAERROR");
			}else{
				this.device.callback.onCommandReturn(this.device.lastResponse);
			}
			
		}
		catch (Exception e) {
		}
	}
}

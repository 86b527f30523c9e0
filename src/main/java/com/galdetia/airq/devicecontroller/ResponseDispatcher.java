package com.galdetia.airq.devicecontroller;

import android.util.Log;

public class ResponseDispatcher implements Runnable{
	final DeviceConnection device;
	public String response;
	public ResponseDispatcher(DeviceConnection device){
		this.device = device;
		this.response = device.lastResponse;
	}
	@Override
	public void run() {
		try{
			// Hands on the response it was made with, which the loop may have replaced by the next
			// reply by the time it runs. Null or empty is reported as "DATAERROR". Exceptions,
			// such as a callback cleared by stop, are swallowed.
			if(this.response != null && this.response.equals("") || this.response == null){
				Log.e(DeviceConnection.class.getName(), "Error:出现读错误");
				this.device.callback.onCommandReturn("DATAERROR");
			}else{
				this.device.callback.onCommandReturn(this.response);
			}
			
		}
		catch (Exception e) {
		}
	}
}

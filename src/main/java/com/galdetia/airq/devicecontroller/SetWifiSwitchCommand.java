/*
 * begin reads the switch number and status from args[0], then starts WifiSwitchSocketTask with
 * this command. The task reads this command's fields from its own thread, so begin returns true as
 * soon as the thread starts.
 */
package com.galdetia.airq.devicecontroller;

import android.util.Log;

import java.net.Socket;

import org.json.JSONObject;

/**
 * Handles "SetWIFISwitchStatus" and runs the socket exchange on its own thread, so begin returns
 * before the switch responds.
 */
public class SetWifiSwitchCommand extends BaseCommand{
	/**
	 * switchNo and switchOn are set by begin before the task thread starts.
	 */
	int switchNo;
	Boolean switchOn;
	String username = "admin";
	// 密码 + CRLF
	static byte[] CRLF = {0x0D,0x0A};
	Socket socket;
	byte[] responseBuffer = new byte[30];
	public SetWifiSwitchCommand(){
		this.commandName = "SetWIFISwitchStatus";
	}
	void logBytes(byte[] d){
		String s = "";
		for(int i=0; i<d.length; i++){
			// Bytes are printed unsigned and without separators, e.g. 0xAA logs as 170.
			if(d[i] < 0)s += (d[i] + 256);
			else s += d[i];
		}
		Log.i(SetWifiSwitchCommand.class.getName(), s);
	}
	private void startSocketThread(){
		Thread t = new Thread(new WifiSwitchSocketTask(this));
		t.start();
	}
	@Override
    public Boolean begin(CommandRequest request){
		Boolean result = false;
		if(super.begin(request)){
			this.request = request;
			try{
				JSONObject args = this.request.args.getJSONObject(0);
				this.switchNo = args.getInt("no");
				int st = args.getInt("status");
				// Any nonzero status counts as on.
				if(st == 0){
					this.switchOn = false;
				}
				else{
					this.switchOn = true;
				}
				// The thread starts only after both fields are set.
				this.startSocketThread();
				result = true;
			}
			catch(Exception ex){
				// A missing or non-integer "no" or "status" makes begin refuse.
				result = false;
			}
		}
		return result;
	}
}

package com.galdetia.airq.devicecontroller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the Wi-Fi credentials from the first request argument to the device as one "SPS:" command.
 * In offline mode it only reports success.
 */
class WifiConfigTask implements Runnable{
	final PasswordCommand request;
	WifiConfigTask(PasswordCommand request){
		this.request = request;
	}
	@Override
	public void run() {
		if(!AppConfig.offline){
			try{
				JSONObject obj = request.request.args.getJSONObject(0);
				String wifiSsid = obj.getString("ssid");
				String wifiPassword = obj.getString("passwd");
				String wifiBSsid = obj.getString("bssid");
				String wifiSecurity = obj.getString("security");
				
				this.request.request.dispatcher.wifiPassword = wifiPassword;
				this.request.request.dispatcher.wifiSsid = wifiSsid;
				this.request.request.dispatcher.wifiSecurity = wifiSecurity;
				
				// A value without "/" gets a prefix only for WEP or NONE, e.g. "WEP" becomes
				// "SHARED^WEP". Otherwise each "/" becomes "^", e.g. "WPAPSK/TKIP" gives
				// "WPAPSK^TKIP".
				if(wifiSecurity.lastIndexOf("/") == -1){
					if(wifiSecurity.contains("WEP")){
						wifiSecurity = "SHARED^" + wifiSecurity;
					}
					else if(wifiSecurity.contains("NONE")){
						wifiSecurity = "OPEN^" + wifiSecurity;
					}
				}
				else {
					wifiSecurity = wifiSecurity.replace("/", "^");
				}
				//SPSSSID^PASSWD^BSSID^WPAPSK^TKIP
				String passwd = ":" + wifiSsid + "^" + wifiPassword + "^" + wifiBSsid + "^" + wifiSecurity;
				
				// When both modes appear, the WPA2PSK form is sent now and the WPAPSK form waits
				// in passwordBuffer with waiting set.
				if(passwd.contains("WPAPSKWPA2PSK")){
					//两种加密格式不能同时发送：先发WPA2PSK的指令，WPAPSK的指令暂存在passwordBuffer。
					this.request.waiting = true;
					this.request.passwordBuffer = new String(passwd);
					this.request.passwordBuffer = this.request.passwordBuffer.replace("WPAPSKWPA2PSK", "WPAPSK");
					passwd = passwd.replace("WPAPSKWPA2PSK", "WPA2PSK");
					this.request.request.dispatcher.wifiSecurity = "WPA2PSK";
				}
				else{
					this.request.waiting = false;
					this.request.passwordBuffer = "";
				}
				passwd = "SPS" + passwd;
				
				// t stays false when there is no socket session, so the "0005" failure is
				// reported.
				Boolean t = false;
				if(this.request.request.dispatcher.getSocketSession() != null){
					t = this.request.request.dispatcher.getSocketSession().sendCommand(passwd);
				}
				
				if(!t){
					try{
						JSONObject data = new JSONObject();
						data.put("Fail","0005");
						this.request.sendError(data);
					}
					catch(Exception ex){}
				}
			}
			catch(JSONException e){
				this.request.sendError(null);
			}
		}
		else{
			try{
				this.request.sendSuccess((JSONObject)null);
			}
			catch(Exception ex){}
		}
	}
}

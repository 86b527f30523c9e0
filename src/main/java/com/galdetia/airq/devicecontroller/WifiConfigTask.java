/*
 * Builds and queues the device command that sets Wi-Fi credentials for a PasswordCommand. It reads
 * ssid, passwd, bssid and security from the first JSON argument, records them on the dispatcher,
 * rewrites security into "^"-separated form and sends "SPS:ssid^passwd^bssid^security" through the
 * dispatcher's socket session. Offline, it reports success without sending.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONException;
import org.json.JSONObject;

class WifiConfigTask implements Runnable{
	final PasswordCommand command;
	WifiConfigTask(PasswordCommand command){
		this.command = command;
	}
	@Override
	public void run() {
		if(!AppConfig.offline){
			try{
				JSONObject obj = command.request.args.getJSONObject(0);
				String wifiSsid = obj.getString("ssid");
				String wifiPassword = obj.getString("passwd");
				String wifiBSsid = obj.getString("bssid");
				String wifiSecurity = obj.getString("security");
				
				this.command.request.dispatcher.wifiPassword = wifiPassword;
				this.command.request.dispatcher.wifiSsid = wifiSsid;
				this.command.request.dispatcher.wifiSecurity = wifiSecurity;
				
				// Example: "WPAPSK/TKIP" becomes "WPAPSK^TKIP"; a value without "/" is only
				// prefixed when it contains WEP or NONE.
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
				
				// Example: "WPAPSKWPA2PSK/AES" sends text ending "WPA2PSK^AES" and buffers text
				// ending "WPAPSK^AES"; the buffered text lacks the "SPS" prefix added below.
				if(passwd.contains("WPAPSKWPA2PSK")){
					//两种加密格式不能同时发送：先发WPA2PSK的指令，WPAPSK的指令暂存在passwordBuffer。
					this.command.waiting = true;
					this.command.passwordBuffer = passwd.replace("WPAPSKWPA2PSK", "WPAPSK");
					passwd = passwd.replace("WPAPSKWPA2PSK", "WPA2PSK");
					this.command.request.dispatcher.wifiSecurity = "WPA2PSK";
				}
				else{
					this.command.waiting = false;
					this.command.passwordBuffer = "";
				}
				passwd = "SPS" + passwd;
				
				// sent stays false when there is no socket session, so the "0005" failure is
				// reported.
				Boolean sent = false;
				if(this.command.request.dispatcher.getSocketSession() != null){
					sent = this.command.request.dispatcher.getSocketSession().sendCommand(passwd);
				}
				
				if(!sent){
					try{
						JSONObject data = new JSONObject();
						data.put("Fail","0005");
						this.command.sendError(data);
					}
					catch(Exception ex){}
				}
			}
			catch(JSONException e){
				// A missing argument or field reports an error with no data.
				this.command.sendError(null);
			}
		}
		else{
			try{
				this.command.sendSuccess(null);
			}
			catch(Exception ex){}
		}
	}
}

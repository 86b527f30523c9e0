/*
 * Runs on a worker thread for GetLocationCommand. It asks the application object for a location
 * and answers the request with a JSON payload or with sendError(null).
 */
package com.galdetia.airq.devicecontroller;

import android.app.Activity;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.galdetia.airq.AirQApp;

import org.json.JSONObject;

class LocationTask implements Runnable {
	final GetLocationCommand cmd;
	LocationTask(GetLocationCommand cmd){
		this.cmd = cmd;
	}
	@Override
	public void run() {
		// request.context must be an Activity whose application is AirQApp. This cast runs outside
		// the try block.
		BDLocation loc = ((AirQApp)((Activity) cmd.request.context).getApplication()).requestLocation();
		if(loc != null) {
			try {
				int code = loc.e();
				Log.i(GetLocationCommand.class.getName(), "ErrorCode:"+code);
				// Only codes 61, 65, 66 and 161 build a success payload. Any other code, a null
				// location or a JSON exception goes to sendError(null).
				switch (code) {
				case 61:
				case 65:
				case 66:
				case 161:
					JSONObject data = new JSONObject();
					data.put("Latitude", loc.b());
					data.put("Longitude", loc.c());
					data.put("Province", loc.i());
					data.put("City", loc.j());
					data.put("District", loc.k());
					data.put("Address", loc.h());

					cmd.sendSuccess(data);

					break;
				default:
					cmd.sendError(null);
					// TODO more specifical error
					break;
				}
			} catch (Exception e) {
				cmd.sendError(null);
			}
		}else
			cmd.sendError(null);
		
	}

}

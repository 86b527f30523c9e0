/*
 * Runs on a worker thread started by WeatherCommand.begin and sends the request's reply.
 */
package com.galdetia.airq.devicecontroller;

import org.json.JSONObject;

class WeatherWaitTask implements Runnable {

	WeatherWaitTask(WeatherCommand weather) {
		this.weather = weather;
	}

	final WeatherCommand weather;

	@Override
	public void run() {
		try {
			// if content is old or
			// parameter is different from saved parameter
			if (weather.isStale(weather.url)) {
				weather.fetch(weather.url);
				// Polls the cache about once a second for up to 10 seconds. After a non-200 reply
				// the cache never changes, so the task waits the full time and then sends the
				// Status 400 error.
				for (int i = 0; i < 10; i++)// wait up to 10 seconds for content
											// refreshing
				{
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!weather.isStale(weather.url))
						break;
				}
			}
			if (weather.isStale(weather.url)) {
				weather.sendError(null);
			} else {
				JSONObject obj = new JSONObject();
				
				// The slot is picked by the same prefix rule as WeatherFetchTask. WeatherFetchTask
				// writes these status values only after a 200 reply.
				if(weather.url.startsWith("http://www.weather.com.cn")){
					obj.put("Status", weather.status);
					obj.put("Data", weather.cachedWeather);
				}else{
					obj.put("Status", weather.mobileStatus);
					obj.put("Data", weather.cachedMobileWeather);
				}
				weather.sendSuccess(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			weather.sendError(null);
		}

	}
}

package com.galdetia.airq.devicecontroller;

import android.util.Log;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches weather.url once and stores body, URL, time and status in the static cache slot for its
 * host.
 */
class WeatherFetchTask implements Runnable {

	WeatherFetchTask(WeatherCommand that) {
		weather = that;
	}

	final WeatherCommand weather;

	@Override
	public void run() {
		try {
			if (!weather.url.equals("")) {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(weather.url);
				HttpResponse response = client.execute(get);
				// Non-200 responses and exceptions only log. The cache is left unchanged, so
				// waiting callers see stale data and give up.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.i(WeatherCommand.class.getName(),"请求服务器端成功");
					// The slot is chosen by prefix. Any URL not starting with this prefix,
					// including the mobile host, fills the mobile slot.
					if (weather.url.startsWith("http://www.weather.com.cn")) {
						weather.cachedWeather = EntityUtils.toString(response.getEntity());
						weather.lastUrl = weather.url;
						// A fetch from either host resets the one shared timestamp. The status
						// stored here is always 200.
						weather.lastFetchTime = Calendar.getInstance();
						weather.status = response.getStatusLine().getStatusCode();
					} else {
						weather.cachedMobileWeather = EntityUtils.toString(response.getEntity());
						weather.lastMobileUrl = weather.url;
						weather.lastFetchTime = Calendar.getInstance();
						weather.mobileStatus = response.getStatusLine().getStatusCode();
					}
				}else{
					Log.i(WeatherCommand.class.getName(),"请求服务器端失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Runs on its own thread, started by WeatherCommand.fetch. Storing into a slot is what makes
 * isStale return false for the URL that WeatherWaitTask polls. Only a 200 reply changes the cache;
 * other codes are logged and leave the slot as it was, and exceptions are printed and swallowed.
 */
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
 * Fetches the URL that weather.url held when the task was made, once, and stores body, URL, time
 * and status in the static cache slot for its host.
 */
class WeatherFetchTask implements Runnable {

	WeatherFetchTask(WeatherCommand weather) {
		this.weather = weather;
		// The URL is copied at construction on the caller's thread, so the task keeps it even if
		// weather.url changes before run.
		url = weather.url;
	}

	final WeatherCommand weather;
	final String url;

	@Override
	public void run() {
		try {
			if (!url.equals("")) {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.i(WeatherCommand.class.getName(),"请求服务器端成功");
					// The slot is chosen by prefix. A URL starting with the same literal as
					// weatherUrl fills cachedWeather, and any other URL fills the mobile slot.
					if (url.startsWith("http://www.weather.com.cn")) {
						weather.cachedWeather = EntityUtils.toString(response.getEntity());
						weather.lastUrl = url;
						weather.lastFetchTime = Calendar.getInstance();
						weather.status = response.getStatusLine().getStatusCode();
					} else {
						weather.cachedMobileWeather = EntityUtils.toString(response.getEntity());
						weather.lastMobileUrl = url;
						weather.lastFetchTime = Calendar.getInstance();
						weather.mobileStatus = response.getStatusLine().getStatusCode();
					}
				}else{
					Log.i(WeatherCommand.class.getName(),"请求服务器端失败");
				}
				// Shuts down the client's connection manager after a completed request, whatever
				// its status.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

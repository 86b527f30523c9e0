/*
 * Serves HttpGet requests for pages on two permitted hosts, answering from a static per-host cache
 * that a background fetch fills. begin validates the URL and hands off to WeatherWaitTask, which
 * calls fetch when isStale reports true and then polls the cache. fetch records each URL in
 * SharedPreferences, so refresh can later reload both last URLs and prefetch stale ones. The cache
 * fields are static and shared by every instance, and getInstance returns the most recently
 * constructed one.
 */
package com.galdetia.airq.devicecontroller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.json.JSONObject;

public class WeatherCommand extends BaseCommand{
	private static SharedPreferences preferences;
	private final String weatherUrl = "http://www.weather.com.cn";  
	private final String mobileWeatherUrl = "http://m.weather.com.cn";
	/**
	 * 600000 ms. isStale uses a strict greater-than, so an age of exactly 600000 still counts as
	 * fresh.
	 */
	private final int cacheMillis = 1000*60*10;//10分钟缓存
	private final String weatherKey = "URLWEATHER";
	private final String mobileWeatherKey = "URLMWEATHER";
	static String lastUrl = "";
	static String lastMobileUrl = "";
	static Calendar lastFetchTime = null;
	static String cachedWeather = "";
	static String cachedMobileWeather = "";
	/**
	 * Both start at 400. WeatherFetchTask writes them only after a 200 reply.
	 */
	static int status = 400;
	static int mobileStatus = 400;
	private Context context;
	private static String preferenceName = "HTTPGETINFO";
	/**
	 * The preferences file is opened lazily with the current context, so context must be non-null
	 * on the first savePref or loadPref call.
	 */
	private void savePref(String key,String url){
		if(preferences == null){
			preferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);  
		}
		Editor edit = preferences.edit();  
		  
		edit.putString(key, url);
        edit.commit();
	}
	private String loadPref(String key){
		if(preferences == null){
			preferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);  
		}
		return preferences.getString(key, "");
		
	}
	/**
	 * A URL is accepted only if it parses, has a host, uses the same scheme as weatherUrl
	 * (ignoring case), and has a host equal to either configured host ignoring case. Paths and
	 * ports are not checked, so an https address on an allowed host is rejected by the scheme
	 * test.
	 */
	private boolean isWeatherUrl(String url) {
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			URI weather = new URI(weatherUrl);
			URI mobileWeather = new URI(mobileWeatherUrl);
			if (host == null || !weather.getScheme().equalsIgnoreCase(uri.getScheme()))
				return false;
			return host.equalsIgnoreCase(weather.getHost()) || host.equalsIgnoreCase(mobileWeather.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}
	/**
	 * Returns null until some WeatherCommand has been constructed. Otherwise it rebinds the latest
	 * instance to the given context for refresh and the preference helpers.
	 */
	public static WeatherCommand getInstance(Context context) {
		
		if (instance != null) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Empty or disallowed URLs are dropped silently. The URL is saved under its slot's key, chosen
	 * by prefix, before the fetch thread starts.
	 */
	final void fetch(String url) {
		if(url == null || url.equals("") || !isWeatherUrl(url))
			return;
		if(url.startsWith(weatherUrl))
			savePref(weatherKey, url);
		else
			savePref(mobileWeatherKey, url);
		this.url = url;
		new Thread(new WeatherFetchTask(this)).start();
	}

	public WeatherCommand() {
		commandName = "HttpGet";
		instance = this;
	}

	private static WeatherCommand instance;
	String url;

	@Override
	public Boolean begin(CommandRequest request) {
		// An invalid URL or an args error clears the busy flag so the dispatcher can accept
		// another command, and begin returns false.
		if (super.begin(request))
			try {
				this.context = request.context;
				this.url = this.request.args.getJSONObject(0).getString("url");
				if (!isWeatherUrl(this.url)) {
					request.dispatcher.setBusy(false);
					return false;
				}
				
			} catch (Exception e) {
				request.dispatcher.setBusy(false);
				return false;
			}
		else
			return false;
		// begin returns as soon as the waiting thread starts. The callback reply comes later from
		// WeatherWaitTask.
		Boolean result = fetchAsync();
		return result;
	}

	@Override
	protected void sendError(JSONObject data) {
		// The default error payload is Status 400 with empty Data. If building it throws,
		// super.sendError is never reached.
		try {
			if (data == null) {
				data = new JSONObject();
				data.put("Status", "400");
				data.put("Data", "");
			}
			super.sendError(data);
		} catch (Exception e) {
		}
	}

	@Override
	public void onFinish() {
		sendError(null);
	}

	protected Boolean fetchAsync() {
		new Thread(new WeatherWaitTask(this)).start();
		return true;
	}
	/**
	 * isStale treats an empty URL as stale. So this stays true until both slots hold a URL and a
	 * body stored within the last cacheMillis.
	 */
	public Boolean needsRefresh(){
		
		if(isStale(lastUrl) || isStale(lastMobileUrl))
			return true;
		else
			return false;
	}
	/**
	 * A URL is stale when it is empty, when nothing has been fetched yet, when the shared
	 * lastFetchTime is older than cacheMillis, or when its slot has no body or remembers a
	 * different URL. One timestamp serves both slots, so storing either slot resets the age of
	 * both. A URL matching neither prefix is fresh once the time check passes. Example: a fetch 5
	 * minutes ago gives an age of 300000, which is not above 600000; with cachedWeather set and
	 * lastUrl equal to url, the result is false.
	 */
	public Boolean isStale(String url){
		
		if(!"".equals(url)){
			if(lastFetchTime != null){
				// Despite its name, this holds the elapsed age in milliseconds, not the time
				// remaining.
				Long cacheRemain = Calendar.getInstance().getTimeInMillis() - lastFetchTime.getTimeInMillis();
				if(cacheRemain>cacheMillis)
					return true;
				else{
					if(url.startsWith(weatherUrl)){
						if("".equals(cachedWeather) || !url.equals(lastUrl))
							return true;
					}else if(url.startsWith(mobileWeatherUrl)){
						if("".equals(cachedMobileWeather) || !url.equals(lastMobileUrl))
							return true;
					}
				}
			} else
				return true;
		} else
			return true;
		return false;
		
		
	}
	/**
	 * The static URLs are empty after process start, so each slot is first reloaded from
	 * preferences. Only a non-empty, stale URL triggers fetch, and refresh does not wait for that
	 * fetch to finish.
	 */
	public void refresh(){
		if(lastUrl.equals(""))
			lastUrl = loadPref(weatherKey);
		if(!lastUrl.equals("")){
			if(isStale(lastUrl)){
				fetch(lastUrl);
			}
		}
		
		
		if(lastMobileUrl.equals(""))
			lastMobileUrl = loadPref(mobileWeatherKey);
		if(!lastMobileUrl.equals("")){
			if(isStale(lastMobileUrl)){
				fetch(lastMobileUrl);
			}
		}
	}
}

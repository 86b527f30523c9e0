/*
 * Stand-in for Cordova 2's Config (the Cordova library is not served by any registry).
 * It reads the start page from the app's res/xml/config.xml: <content src="..."/>.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

public class Config {
	private static String startUrl = "file:///android_asset/www/index.html";

	static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		if (id == 0)
			return;
		try {
			XmlResourceParser xml = activity.getResources().getXml(id);
			for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlResourceParser.START_TAG && xml.getName().equals("content")) {
					startUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config.xml", e);
		}
	}

	public static String getStartUrl() {
		return startUrl;
	}
}

/*
 * Stand-in for Cordova 2's DroidGap activity (the Cordova library is not served by any registry).
 * onCreate reads res/xml/config.xml; loadUrl creates the web view appView when there is none,
 * shows it and loads the URL.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DroidGap extends Activity {
	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			// Cordova's DroidGap builds a CordovaWebView with its plugin bridge here; this stub
			// uses a plain WebView.
			appView = new WebView(this);
			setContentView(appView);
		}
		appView.loadUrl(url);
	}
}

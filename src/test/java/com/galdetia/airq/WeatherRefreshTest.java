/*
 * Checks the start-up refresh. Two saved weather URLs are written to the HTTPGETINFO preferences,
 * and the app is launched. The test waits until a local HTTP server on port 80 has been asked for
 * both paths.
 */
package com.galdetia.airq;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh start of the app (its own test class, so its own process): the refresh timer fetches
 * the weather URLs, one a host, that an earlier run kept in preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
	@Test
	public void savedWeatherUrlsAreFetchedAgainAfterAStart() throws Exception {
		Set<String> fetched = new ConcurrentSkipListSet<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			fetched.add(exchange.getRequestURI().getPath());
			// The content length 2 matches the "ok" body.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// commit writes synchronously, so the URLs are in place before the launch reads them.
			RuntimeEnvironment.getApplication().getSharedPreferences("HTTPGETINFO", Context.MODE_PRIVATE).edit()
					.putString("URLWEATHER", "http://www.weather.com.cn/data/saved.html")
					.putString("URLMWEATHER", "http://m.weather.com.cn/data/mobile.html").commit();
			new Start().launch();
			// Polls for up to 50 × 100 ms = 5 s, stopping as soon as both paths arrive.
			for (int i = 0; i < 50 && fetched.size() < 2; i++)
				Thread.sleep(100);
			// Set equality requires each saved path and no other path.
			assertEquals(Set.of("/data/mobile.html", "/data/saved.html"), fetched);
		} finally {
			server.stop(0);
		}
	}
}

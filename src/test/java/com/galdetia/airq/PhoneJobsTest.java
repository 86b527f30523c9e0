/*
 * Each test sends one action through a Start host. Its call method returns the answer as a string:
 * an outcome word with JSON, "false", or "no answer". The tests check that answer and also the
 * side effects on the activity, the dispatcher and a local HTTP server.
 */
package com.galdetia.airq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdetia.airq.devicecontroller.CommandDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The actions the phone answers itself, through the plugin as the web page calls it. The weather
 * hosts resolve to this machine (src/test/resources/hosts), where weather() serves them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	private final Start host = new Start();
	/**
	 * Counts the requests that reach weather(), to show what the cache saves.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void start() throws Exception {
		host.launch();
		// Every test starts on the HomeNet Wi-Fi, and a test changes the phone when it needs
		// another state.
		host.setPhone("wifi HomeNet");
	}

	private HttpServer weather() throws Exception {
		// Binds port 80 on the loopback address. Each request is answered 200 with "weather of "
		// followed by the request path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] body = ("weather of " + exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void deviceListKeepsTheScansAirQuaNetworks() throws Exception {
		host.setPhone("scan AirQua123456 HomeNet AirQua00ab12");
		// Only the scanned networks whose names contain AirQua are kept, in scan order.
		assertEquals("success {\"MobileSSIDList\":[\"AirQua123456\",\"AirQua00ab12\"]}", host.call("GetDeviceList"));
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
		// An empty scan gives error "0001", and no network gives "0007".
		assertEquals("error {\"Fail\":\"0001\"}", host.call("GetDeviceList"));
		host.setPhone("offline");
		assertEquals("error {\"Fail\":\"0007\"}", host.call("GetDeviceList"));
	}

	@Test
	public void currentSsidIsTheConnectedNetwork() throws Exception {
		// The SSID keeps Android's quotes, unlike AppStartup.getConnectedSsid.
		assertEquals("success {\"SSID\":\"\\\"HomeNet\\\"\"}", host.call("GetCurrentSSID"));
		host.setPhone("offline");
		assertEquals("error {\"Fail\":\"0011\"}", host.call("GetCurrentSSID"));
	}

	@Test
	public void locationComesWithItsAddress() throws Exception {
		// Without a location fix the answer is error "0010".
		assertEquals("error {\"Fail\":\"0010\"}", host.call("GetLocation"));
		host.setPhone("location 31.2304 121.4737 Shanghai|Shanghai|Huangpu|1 Renmin Avenue");
		assertEquals("success {\"Latitude\":31.2304,\"Longitude\":121.4737,\"Province\":\"Shanghai\",\"City\":\"Shanghai\","
				+ "\"District\":\"Huangpu\",\"Address\":\"1 Renmin Avenue\"}", host.call("GetLocation"));
	}

	@Test
	public void weatherIsProxiedAndCachedForItsTwoHostsOnly() throws Exception {
		HttpServer server = weather();
		try {
			String get = "HttpGet {\"url\":\"http://www.weather.com.cn/data/101020100.html\"}";
			String answer = "success {\"Status\":200,\"Data\":\"weather of \\/data\\/101020100.html\"}";
			assertEquals(answer, host.call(get));
			assertEquals(answer, host.call(get));
			// Two identical gets reach the server once, so the second answer came from the cache.
			assertEquals(1, requests.get());
			// A host other than the two weather hosts is refused outright, with no answer sent.
			assertEquals("false", host.call("HttpGet {\"url\":\"http://example.com/data.html\"}"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the failure is reported with Status as the string "400" and
		// empty Data.
		assertEquals("error {\"Status\":\"400\",\"Data\":\"\"}", host.call("HttpGet {\"url\":\"http://m.weather.com.cn/d.html\"}"));
	}

	@Test
	public void aliasReachesThePushClientAndFreesTheDispatcher() throws Exception {
		assertEquals("no answer", host.call("JPushSetAlias {\"alias\":\"user42\"}"));
		assertEquals("user42", cn.jpush.android.b.f.alias);
		// The alias command sends no answer, yet it must still leave the dispatcher not busy.
		assertFalse(CommandDispatcher.getInstance(null).getBusy());
	}

	@Test
	public void orientationReachesTheActivity() throws Exception {
		host.call("SetOrientation {\"orientation\":\"landscape\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		host.call("SetOrientation {\"orientation\":\"portrait\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		// An unknown orientation value is refused.
		assertEquals("false", host.call("SetOrientation {\"orientation\":\"sideways\"}"));
	}

	@Test
	public void backKeyEndsTheRunningCommandOrGoesToTheActivity() throws Exception {
		// The web view's key listener, called as View.dispatchKeyEvent calls it.
		View page = ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		// An up event flagged as tracking, which is how a completed back press arrives.
		KeyEvent back = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
		AtomicReference<String> answer = host.send("HttpGet {\"url\":\"http://www.weather.com.cn/none.html\"}");
		// Gives the HttpGet time to be running when back is pressed.
		Thread.sleep(500);
		keys.onKey(page, KeyEvent.KEYCODE_BACK, back);
		// The first back press ends the running command with its error answer.
		assertEquals("error {\"Status\":\"400\",\"Data\":\"\"}", answer.get());

		assertFalse(host.activity.isFinishing());
		keys.onKey(page, KeyEvent.KEYCODE_BACK, back);
		// With no command left running, the next back press finishes the activity.
		assertTrue(host.activity.isFinishing());
		// The cancelled HttpGet's own wait still ends ten seconds after it began, and frees the
		// dispatcher then: let it, before the next test.
		Thread.sleep(10000);
	}
}

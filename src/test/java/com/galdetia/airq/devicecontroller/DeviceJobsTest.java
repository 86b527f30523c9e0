package com.galdetia.airq.devicecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galdetia.airq.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device jobs, through the plugin as the web page calls it, against the stand-in device on
 * this machine; the phone is on the device's access point.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private static final String OK = "success {\"Success\":\"0000\"}";
	private final Start host = new Start();

	@Before
	public void onTheDevicesNetwork() throws Exception {
		host.launch();
		host.setPhone("device AirQua123456");
		assertEquals(OK, host.call("ResetDevice {\"address\":\"AirQua123456\"}"));
	}

	@After
	public void stopDevice() {
		host.device.stop();
	}

	private long sent(String command) {
		synchronized (host.device) {
			return host.device.received.stream().filter(c -> c.startsWith(command)).count();
		}
	}

	@Test
	public void netStatusGivesSerialTypeAndStatus() throws Exception {
		assertEquals("error {\"SerialNumber\":\"A1B2C3D4\",\"DeviceType\":\"A01\",\"DeviceNetStatus\":\"3\"}",
				host.call("GetDeviceNetStatus"));
		host.device.ssid = "HomeNet";
		assertEquals("success {\"SerialNumber\":\"A1B2C3D4\",\"DeviceType\":\"A01\",\"DeviceNetStatus\":\"0\"}",
				host.call("GetDeviceNetStatus"));
	}

	@Test
	public void initResetsTheLinkSoTheNextCommandConnectsAgain() throws Exception {
		host.call("GetDeviceNetStatus");
		host.call("GetDeviceNetStatus");
		assertEquals(1, sent("CTS"));
		// init gives no callback answer, so await returns "no answer" after the dispatcher has
		// been free for two seconds.
		assertEquals("no answer", host.call("init"));
		host.call("GetDeviceNetStatus");
		assertEquals(2, sent("CTS"));
	}

	@Test
	public void ssidListIsParsedAndAnErrorReplyIsResent() throws Exception {
		// The first SLQ gets SLP:error$, so the second SLQ counted below is the resend. The
		// slashes come out as \/ because Android's org.json escapes them when writing.
		host.device.scanErrors = 1;
		assertEquals("success {\"DeviceSSIDList\":[{\"Ch\":\"6\",\"SSID\":\"HomeNet\",\"BSSID\":\"00:11:22:33:44:55\","
				+ "\"Security\":\"WPA2PSK\\/AES\",\"Indicator\":\"80\"},{\"Ch\":\"11\",\"SSID\":\"Office\","
				+ "\"BSSID\":\"00:11:22:33:44:66\",\"Security\":\"WPAPSK\\/TKIP\",\"Indicator\":\"55\"}]}",
				host.call("GetDeviceSSIDList"));
		assertEquals(2, sent("SLQ"));
	}

	@Test
	public void passwordIsSentThenTheDeviceReconnectsAndReportsItsNetwork() throws Exception {
		assertEquals("error {\"Fail\":\"0005\"}", host.call("SetDeviceAPPasswd {\"ssid\":\"HomeNet\",\"passwd\":\"secret99\"}"));
		host.call("GetDeviceSSIDList");
		assertEquals(OK, host.call("SetDeviceAPPasswd {\"ssid\":\"HomeNet\",\"passwd\":\"secret99\","
				+ "\"bssid\":\"00:11:22:33:44:55\",\"security\":\"WPA2PSK/AES\"}"));
		assertEquals("WPA2PSK^AES", host.device.security);
		assertEquals(1, sent("DRA"));

		host.call("GetDeviceSSIDList");
		assertEquals("error {\"Fail\":\"0008\"}", host.call("SetDeviceAPPasswd {\"ssid\":\"Cafe\",\"passwd\":\"k\","
				+ "\"bssid\":\"00:11:22:33:44:77\",\"security\":\"WEP\"}"));
		assertEquals("SHARED^WEP", host.device.security);
	}

	@Test
	public void refusedPasswordFailsWithoutReconnecting() throws Exception {
		host.call("GetDeviceSSIDList");
		assertEquals("error {\"Fail\":\"0005\"}", host.call("SetDeviceAPPasswd {\"ssid\":\"\",\"passwd\":\"secret99\","
				+ "\"bssid\":\"00:11:22:33:44:55\",\"security\":\"WPA2PSK/AES\"}"));
		Thread.sleep(6000);
		assertEquals(0, sent("DRA"));
	}

	@Test
	public void finishSettingStopsTheLink() throws Exception {
		host.call("GetDeviceNetStatus");
		assertEquals(OK, host.call("FinishSetting"));
		assertEquals(1, sent("CTP"));
		assertFalse(DeviceConnection.getInstance().sendCommand("NSA"));
	}

	@Test
	public void finishSettingOffAnyNetworkJoinsTheNetworkGivenToTheDevice() throws Exception {
		CommandDispatcher dispatcher = CommandDispatcher.getInstance(null);
		dispatcher.wifiSsid = "HomeNet";
		dispatcher.wifiPassword = "secret99";
		dispatcher.wifiSecurity = "WPA2PSK/AES";
		host.setPhone("offline");
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		Thread phone = new Thread(() -> { // the phone joins HomeNet once the app has added it
			try {
				// WifiConfiguration holds the SSID in double quotes, hence the quoted name; this
				// polls every 100 ms until the app has added it.
				while (wifi.getConfiguredNetworks().stream().noneMatch(c -> "\"HomeNet\"".equals(c.SSID)))
					Thread.sleep(100);
				host.setPhone("wifi HomeNet");
			} catch (Exception e) {
			}
		});
		phone.setDaemon(true);
		phone.start();
		assertEquals(OK, host.call("FinishSetting"));
	}

	@Test
	public void switchStatusComesFromTheDeviceAndFailsWithoutOne() throws Exception {
		host.device.switches = 0b101;
		assertEquals("success {\"Status\":\"1\",\"Switch1\":\"1\",\"Switch2\":\"0\",\"Switch3\":\"1\"}",
				host.call("GetWIFISwitchStatus"));
		host.device.stop();
		assertEquals("error {\"Status\":\"0\"}", host.call("GetWIFISwitchStatus"));
	}

	@Test
	public void setSwitchTurnsTheDevicesSwitchOnAndOff() throws Exception {
		host.device.switches = 0b001;
		host.call("GetWIFISwitchStatus");
		host.call("SetWIFISwitchStatus {\"no\":3,\"status\":1}");
		// Switch 3 is bit 2, so 0b001 | 0b100 gives 0b101; switching 1 off then clears bit 0 and
		// leaves 0b100.
		assertEquals(0b101, host.device.switches);
		host.call("SetWIFISwitchStatus {\"no\":1,\"status\":0}");
		assertEquals(0b100, host.device.switches);
	}

	@Test
	public void smartConfigAnswersTheDevicesId() throws Exception {
		assertEquals("false", host.call("GetBluetoothState {}"));
		assertEquals("success {\"DeviceId\":\"AQ0001\"}", host.call("GetBluetoothState {\"passwd\":\"secret99\"}"));
	}
}

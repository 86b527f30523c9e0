package com.galdetia.airq.devicecontroller;

import static org.junit.Assert.assertEquals;

import com.galdetia.airq.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app built for Bluetooth (AppConfig.useBluetooth): the bonded devices, and the command loop
 * over the RFCOMM socket, whose far end the stand-in device answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModeTest {
	@Test
	public void bondedDevicesAreListedAndTheLinkRunsOverRfcomm() throws Exception {
		Start host = new Start();
		host.launch();
		String address = "00:11:22:AA:BB:CC";
		host.setPhone("bluetooth " + address + " AirQua-BT");
		try {
			assertEquals("error {\"Fail\":\"0002\"}", host.call("ResetDevice {}"));
			assertEquals("success {\"Success\":\"0000\"}", host.call("ResetDevice {\"address\":\"" + address + "\"}"));
			assertEquals("success {\"MobileSSIDList\":[\"AirQua-BT\"]}", host.call("GetDeviceList"));
			assertEquals("error {\"SerialNumber\":\"A1B2C3D4\",\"DeviceType\":\"A01\",\"DeviceNetStatus\":\"3\"}",
					host.call("GetDeviceNetStatus"));
		} finally {
			host.device.stop();
		}
	}
}

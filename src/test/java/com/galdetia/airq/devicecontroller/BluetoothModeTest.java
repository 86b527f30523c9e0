package com.galdetia.airq.devicecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.galdetia.airq.Start;

import device.AirQuaDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The app built for Bluetooth (AppConfig.useBluetooth): the bonded devices, and the command loop
 * over the RFCOMM socket, whose far end the stand-in device answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModeTest {
	@Test
	public void bondedDevicesAreListedAndTheLinkRunsOverRfcomm() throws Exception {
		AppConfig.useBluetooth = true;
		Start host = new Start();
		host.launch();
		AirQuaDevice device = new AirQuaDevice("127.0.0.1", "127.0.0.255");
		String address = "00:11:22:AA:BB:CC";
		shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice bonded = ShadowBluetoothDevice.newInstance(address);
		shadowOf(bonded).setName("AirQua-BT");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));

		assertEquals("error {\"Fail\":\"0002\"}", host.call("ResetDevice {}"));
		assertEquals("success {\"Success\":\"0000\"}", host.call("ResetDevice {\"address\":\"" + address + "\"}"));
		assertEquals("success {\"MobileSSIDList\":[\"AirQua-BT\"]}", host.call("GetDeviceList"));

		// The device's end of the RFCOMM link: commands in, its replies out.
		BluetoothSocket socket = bonded.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ShadowBluetoothSocket link = shadowOf(socket);
		new Thread(() -> {
			try (InputStream in = link.getOutputStreamSink(); OutputStream out = link.getInputStreamFeeder()) {
				StringBuilder command = new StringBuilder();
				for (int b; (b = in.read()) != -1;) {
					if (b != '$') {
						command.append((char) b);
						continue;
					}
					out.write(device.command(command.toString()).getBytes());
					out.flush();
					command.setLength(0);
				}
			} catch (Exception e) {
			}
		}).start();
		assertEquals("error {\"SerialNumber\":\"A1B2C3D4\",\"DeviceType\":\"A01\",\"DeviceNetStatus\":\"3\"}",
				host.call("GetDeviceNetStatus"));
	}
}

/*
 * Keeps at most one RFCOMM socket in a singleton. connect always closes the previous socket first,
 * then opens a new one to the address on the serial-port service. getDeviceList reads the bonded
 * devices from the default adapter.
 */
package com.galdetia.airq.devicecontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth link: the bonded devices, and one RFCOMM serial-port socket to the device.
 */
public class BluetoothManager {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothManager instance;
	private BluetoothSocket socket;

	public static BluetoothManager getInstance() {
		if (instance == null)
			instance = new BluetoothManager();
		return instance;
	}

	private BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The bonded devices, or null without an adapter.
	 */
	public List<BluetoothDevice> getDeviceList(Context context) {
		BluetoothAdapter adapter = adapter();
		if (adapter == null)
			return null;
		return new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
	}

	/**
	 * A connected socket to the device, or null when that fails.
	 */
	public BluetoothSocket connect(String address) {
		// Closing first clears socket, so a failed attempt returns null rather than the old
		// socket.
		disconnect();
		try {
			BluetoothSocket connected = adapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SERIAL_PORT);
			connected.connect();
			socket = connected;
		} catch (Exception e) {
			// Any failure, such as no adapter or an invalid address, is logged, and socket stays
			// null.
			Log.e(BluetoothManager.class.getName(), "connect: " + e);
		}
		return socket;
	}

	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			// The field is cleared even when close throws.
			socket = null;
		}
	}

	public void close() {
		disconnect();
	}
}

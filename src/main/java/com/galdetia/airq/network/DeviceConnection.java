/*
 * Holds process-wide connection state as a lazily created singleton whose fields DiscoverTask and
 * ConnectTask read and write. discover resets deviceIp and starts DiscoverTask, which starts
 * ConnectTask through startConnect after a reply. close closes whichever sockets are still open.
 * The broadcast target is the Wi-Fi gateway address, looked up once in the constructor.
 */
package com.galdetia.airq.network;

import android.content.Context;
import android.util.Log;

import com.galdetia.airq.devicecontroller.WifiSwitchCommand;
import com.galdetia.airq.smartconfig.WifiHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class DeviceConnection {
	private DeviceConnection(Context context) {

		discoveryPort = 1901;
		username = "admin";
		response = new byte[30];
		this.context = context;
		buffer = new byte[512];

		// If the gateway lookup throws, the exception is printed and serverAddress stays null.
		try {
			WifiHelper wifiHelper = new WifiHelper(this.context);
			serverAddress = InetAddress.getByName(wifiHelper.getGatewayIp());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final int discoveryPort;
	// UDP broadcast probe that makes the device announce itself
	static byte[] discoveryRequest = { (byte) 0xFF, 0x01, 0x01, 0x02 };
	byte[] response;

	DatagramPacket receivePacket;
	byte[] buffer;
	private Context context;

	InetAddress serverAddress;

	String username;
	static DeviceConnection instance;

	/**
	 * Keeps the context of the first call and ignores later arguments, so the gateway address is
	 * never looked up again.
	 */
	public static DeviceConnection getInstance(Context context) {
		if (instance == null)
			instance = new DeviceConnection(context);
		return instance;
	}

	/**
	 * Logs unsigned byte values concatenated with no separator; for example, bytes 0xAA and 0x05
	 * log as 1705.
	 */
	void logBytes(byte[] b) {
		String str = "";
		for (int i = 0; i < b.length; i++) {
			if (b[i] < 0) {
				int value = b[i] + 0x100;
				str += value;
			} else
				str += b[i];
		}
		Log.i(DeviceConnection.class.getName(), str);

	}

	private final void closeSockets() {
		try {
			if (tcpSocket != null) {
				tcpSocket.close();
				tcpSocket = null;
			}
			if (udpSocket != null) {
				udpSocket.close();
				udpSocket = null;
			}
		} catch (Exception e) {
		}
	}

	final void startConnect() {
		new Thread(new ConnectTask(this)).start();
	}

	public final void close() {
		closeSockets();
	}

	Socket tcpSocket;
	DatagramSocket udpSocket;
	WifiSwitchCommand wifiCommand;
	/**
	 * Empty means no device has been found. DiscoverTask writes it, and ConnectTask and
	 * WifiSwitchTask read it.
	 */
	public static String deviceIp = "";

	public void discover(WifiSwitchCommand wifiCommand) {
		this.wifiCommand = wifiCommand;
		deviceIp = "";
		new Thread(new DiscoverTask(this)).start();
	}

	/**
	 * CR LF, sent after the username in ConnectTask.
	 */
	static byte[] lineEnding = { 0xD, 0xA };

}

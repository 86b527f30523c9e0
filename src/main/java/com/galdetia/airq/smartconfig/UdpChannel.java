/*
 * UDP socket that binds port 49999 and sends to the same port, at an address built from the Wi-Fi
 * gateway. Fields without private are read directly by ConfigReceiveTask, which shares the one
 * receive buffer and packet.
 */
package com.galdetia.airq.smartconfig;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpChannel {
	final Context context;
	DatagramSocket socket;
	private int port;
	private InetAddress address;
	private DatagramPacket sendPacket;
	byte[] receiveBuffer;
	DatagramPacket receivePacket;
	boolean receiving;

	public UdpChannel(Context context) {
		this.context = context;
		this.port = 49999;
		receiveBuffer = new byte[512];
		receiving = true;
		
		try {
			WifiHelper wifiHelper = new WifiHelper(context);
			address = InetAddress.getByName(wifiHelper.getGatewayIp());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If binding fails, the error is only printed and socket stays null on a first open. Sends
	 * then fail and print, and the receive loop exits.
	 */
	public final void open() {
		try {
			socket = new DatagramSocket(port);
			socket.setBroadcast(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void send(byte[] data) {
		try {
			sendPacket = new DatagramPacket(data, data.length, address, port);
			socket.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		if (socket != null) {
			socket.close();
		}
	}

	public final void startReceiving() {
		receiving = true;
		receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		new Thread(new ConfigReceiveTask(this)).start();
	}

	public final void stopReceiving() {
		// Only clears the flag; a receive that is already blocked returns once close shuts the
		// socket.
		receiving = false;
	}
}

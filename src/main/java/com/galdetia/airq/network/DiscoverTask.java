/*
 * Finds the device over UDP. It binds the discovery port with broadcast and address reuse, sends
 * discoveryRequest to the gateway address, and waits for a reply longer than 35 bytes that carries
 * an IPv4 address. On success it sleeps one second and starts ConnectTask. Otherwise it calls
 * applyStatus with a null address and resets deviceIp.
 */
package com.galdetia.airq.network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

class DiscoverTask implements Runnable {
	DiscoverTask(DeviceConnection connection) {
		this.connection = connection;
	}

	final DeviceConnection connection;

	@Override
	public void run() {
		try {

			// The socket is created unbound because setReuseAddress only takes effect if it is set
			// before bind.
			connection.udpSocket = new DatagramSocket(null);
			connection.udpSocket.setBroadcast(true);
			connection.udpSocket.setReuseAddress(true);

			connection.udpSocket.bind(new InetSocketAddress(connection.discoveryPort));

			DatagramPacket packet = new DatagramPacket(DeviceConnection.discoveryRequest, DeviceConnection.discoveryRequest.length,
					connection.serverAddress, connection.discoveryPort);

			connection.udpSocket.send(packet);
			connection.receivePacket = new DatagramPacket(connection.buffer, connection.buffer.length);

			int i;
			// Makes up to 5 attempts with a 1 s receive timeout each. A timeout throws and is
			// caught per attempt, and a short packet costs another 1 s sleep, so the search lasts
			// at most about 10 seconds.
			for (i = 0; i < 5; i++) {
				try {
					connection.udpSocket.setSoTimeout(1000);
					connection.udpSocket.receive(connection.receivePacket);
					// Only replies of 36 bytes or more are parsed. Negative bytes get 0x100 added,
					// so -64 becomes 192.
					if (connection.receivePacket.getLength() > 35) {
						// bytes 5..8 of the reply hold the device's IPv4 address
						DeviceConnection.deviceIp = (connection.buffer[5] >= 0 ? connection.buffer[5] : connection.buffer[5] + 0x100) + "."
								+ (connection.buffer[6] >= 0 ? connection.buffer[6] : connection.buffer[6] + 0x100) + "."
								+ (connection.buffer[7] >= 0 ? connection.buffer[7] : connection.buffer[7] + 0x100) + "."
								+ (connection.buffer[8] >= 0 ? connection.buffer[8] : connection.buffer[8] + 0x100);
						break;
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DeviceConnection.deviceIp = "";
				}

			}

			// i below 5 means the loop broke on a parsed reply.
			if (i != 5) {
				Thread.sleep(1000);
				connection.startConnect();
			} else {
				connection.wifiCommand.applyStatus(null, connection.response[6]);
				DeviceConnection.deviceIp = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The UDP socket is closed and nulled on every exit path, and close errors are ignored.
			// The TCP socket is ConnectTask's, which may have opened it already.
			try {
				if (connection.udpSocket != null) {
					connection.udpSocket.close();
					connection.udpSocket = null;
				}
			} catch (Exception e) {
			}
		}

	}
}

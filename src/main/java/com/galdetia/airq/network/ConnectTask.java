/*
 * Runs after discovery on its own thread. It opens TCP to deviceIp on port 8899, sends the
 * username followed by CR LF, and waits for a reply starting with OK. It then writes a fixed
 * 8-byte request and waits for a reply starting with 0xAA 0x55, whose byte 6 goes to applyStatus
 * as the status bits. Both sockets are closed and nulled in finally.
 */
package com.galdetia.airq.network;

import java.net.Socket;

class ConnectTask implements Runnable {
	ConnectTask(DeviceConnection connection) {
		this.connection = connection;
	}

	final DeviceConnection connection;

	@Override
	public void run() {
		try {
			int i;
			connection.tcpSocket = new Socket(DeviceConnection.deviceIp, 8899);
			if (connection.tcpSocket != null) {
				byte[] b = connection.username.getBytes();
				connection.tcpSocket.getOutputStream().write(b);
				connection.tcpSocket.getOutputStream().write(DeviceConnection.lineEnding);
				// Checks available() up to 10 times, sleeping 100 ms only after empty polls, so
				// about one second of silence ends the wait. Leaving the loop with i below 10
				// means the expected prefix arrived.
				for (i = 0; i < 10; i++) {
					if (connection.tcpSocket.getInputStream().available() > 0) {
						// read fills the shared 30-byte response array from the start. Bytes it
						// does not overwrite keep values from earlier replies.
						connection.tcpSocket.getInputStream().read(connection.response);
						connection.logBytes(connection.response);
						if (connection.response[0] == 'O' && connection.response[1] == 'K') {
							break;
						}
					} else {
						Thread.sleep(100);
					}
				}
				if (i != 10) {
					// switch status request
					byte[] sndBuf = new byte[8];
					sndBuf[0] = 0x55;
					sndBuf[1] = (byte) 0xAA;
					sndBuf[3] = 3;
					sndBuf[5] = 0x0A;
					sndBuf[6] = 0x01;
					sndBuf[7] = 0x0E;
					connection.tcpSocket.getOutputStream().write(sndBuf);
					for (i = 0; i < 10; i++) {
						if (connection.tcpSocket.getInputStream().available() > 0) {
							connection.tcpSocket.getInputStream().read(connection.response);
							connection.logBytes(connection.response);
							if (connection.response[0] == (byte) 0xAA && connection.response[1] == 0x55) {
								break;
							}
						} else {
							Thread.sleep(100);
						}
					}
					if (i != 10) {
						connection.wifiCommand.applyStatus(DeviceConnection.deviceIp, connection.response[6]);
					}
				} else {
					// A login timeout calls applyStatus with a null address, which returns without
					// changing the switch states.
					connection.wifiCommand.applyStatus(null, connection.response[6]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection.tcpSocket != null) {
					connection.tcpSocket.close();
					connection.tcpSocket = null;
				}
				if (connection.udpSocket != null) {
					connection.udpSocket.close();
					connection.udpSocket = null;
				}
			} catch (Exception e) {
			}
		}

	}
}

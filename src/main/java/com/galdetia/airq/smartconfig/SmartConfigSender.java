/*
 * Sends Wi-Fi credentials over a UdpChannel by encoding them in the lengths of datagrams whose
 * bytes are all 0x05, and listens for replies. start must run before sendSmartConfig so the socket
 * is open, and stop ends the receive thread. The single instance keeps the context from the first
 * getInstance call.
 */
package com.galdetia.airq.smartconfig;

import android.content.Context;
import android.util.Log;

public class SmartConfigSender {

	private static SmartConfigSender instance;
	private static Context context;
	private static UdpChannel udpChannel;

	public static SmartConfigSender getInstance(Context context) {
		if (instance == null) {
			instance = new SmartConfigSender();
			SmartConfigSender.context = context;
			udpChannel = new UdpChannel(context);
		}
		return instance;
	}

	protected int intervalMs = 30 * 1000;
	protected int repeatCount = 1;

	private byte[] createPayload(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) 0x05;
		}
		return data;
	}

	public void start() {
		udpChannel.open();
		udpChannel.startReceiving();
	}

	/**
	 * Blocks the calling thread for several seconds. It first sends 200 datagrams of 76 bytes 10
	 * ms apart, then five rounds of the encoded string and its checksum, each followed by pauses.
	 */
	public void sendSmartConfig(String ssidPassword) {
		byte[] data = createPayload(76);
		for (int i = 1; i <= 200; ++i) {

			udpChannel.send(data);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each character becomes a datagram 76 bytes longer than its char code, framed by 89 and
		// 86. For ab the lengths are 89, 173, 174, 86, and the first and last are sent three
		// times.
		int[] packets = new int[ssidPassword.length() + 2];
		int i = 0;
		packets[i++] = 89;
		for (int j = 0; j < ssidPassword.length(); j++, i++) {
			packets[i] = 76 + ssidPassword.charAt(j);
		}
		packets[packets.length - 1] = 86;

		for (int k = 1; k <= 5; ++k) {
			for (int j = 0; j < packets.length; ++j) {
				int count = j == 0 || j == packets.length - 1 ? 3 : 1;
				for (i = 1; i <= count; ++i) {
					udpChannel.send(createPayload(packets[j]));

					if (j == packets.length) {
						break;
					} else {
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (j == packets.length) {
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For a 10-character string this is 256 + 10 + 76 = 342 bytes, sent three times with
			// 50 ms gaps.
			int checksum = (256 + ssidPassword.length() + 76);
			Log.i(SmartConfigSender.class.getName(), "checksum:" + checksum);
			for (i = 1; i <= 3; ++i) {
				udpChannel.send(createPayload(checksum));
				if (i >= 3) {
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		udpChannel.stopReceiving();
		udpChannel.close();
	}
}

/*
 * Receive loop that UdpChannel.startReceiving runs on its own thread. It blocks on the channel's
 * socket and decodes each datagram as UTF-8. When the text contains smart_config, it hands the
 * rest of the text to GetBluetoothStateCommand as a device id.
 */
package com.galdetia.airq.smartconfig;

import android.util.Log;

import com.galdetia.airq.devicecontroller.GetBluetoothStateCommand;

class ConfigReceiveTask implements Runnable
{
	final UdpChannel owner;
	String receiveStr;

	ConfigReceiveTask(UdpChannel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Log.i(UdpChannel.class.getName(), "config udp receive thread start ....");
		// Checked only between datagrams. Clearing the flag does not wake a blocked receive, but
		// closing the socket does.
		while (owner.receiving) {
			try {
				owner.socket.receive(owner.receivePacket);

				if (owner.receivePacket.getLength() > 0) {
					receiveStr = new String(owner.receiveBuffer, 0,
							owner.receivePacket.getLength(), "UTF-8");
					Log.i(UdpChannel.class.getName(), "receiveStr:" + receiveStr);
					
					if(receiveStr.contains("smart_config"))
					{
						Log.i(UdpChannel.class.getName(), receiveStr);

						GetBluetoothStateCommand cmd = GetBluetoothStateCommand.getInstance();
						if(cmd != null)
						{
							// Every occurrence of the marker is removed and the surrounding
							// whitespace trimmed, so smart_config 42 becomes 42.
							String deviceId = receiveStr.replace("smart_config", "");
							cmd.onSmartConfig(deviceId.trim());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A socket that failed to open, or was closed, fails every receive.
				if (owner.socket == null || owner.socket.isClosed())
					break;
			}
		}
		Log.i(UdpChannel.class.getName(), "config udp receive thread stop ....");
	}
}

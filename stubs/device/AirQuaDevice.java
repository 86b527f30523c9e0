/*
 * Stand-in for the air-quality device, which can't be had here. It runs on this machine and
 * answers from what it is sent and from its own settings (the public fields below):
 * - TCP 8899, the "$"-ended command protocol (CTS, NSA, SLQ, SPS, CTP, DRA), and on the same port
 *   the switch protocol: the user name and CR LF, then 8-byte frames 55 AA ... checksum;
 * - the same on a Bluetooth RFCOMM link, whose two streams serve(in, out) is handed;
 * - UDP 1901, the discovery probe FF 01 01 02, answered with the device's IPv4 address in bytes 5 to 8;
 * - smart config: it announces "smart_config <id>" to this machine's UDP port 49999 once a second.
 * Start it alone with: java -cp target/classes device.AirQuaDevice [broadcast address]
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AirQuaDevice {
	public String serial = "A1B2C3D4";
	public String type = "A01";
	public String id = "AQ0001";
	public String user = "admin";
	/** The networks it sees, each "Ch,SSID,BSSID,Security,Indicator". */
	public List<String> networks = new ArrayList<>(Arrays.asList("6,HomeNet,00:11:22:33:44:55,WPA2PSK/AES,80",
			"11,Office,00:11:22:33:44:66,WPAPSK/TKIP,55"));
	/** How many SLQ requests are answered "SLP:error$" first, as while it is still scanning. */
	public int scanErrors = 0;
	/** Switch n is bit n-1. */
	public int switches = 0;
	/** The Wi-Fi credentials it was given by SPS; security as sent, e.g. "WPA2PSK^AES". */
	public String ssid, passwd, bssid, security;
	public final List<String> received = new ArrayList<>();

	private final InetAddress address;
	private final InetAddress broadcast;
	private ServerSocket server;
	private DatagramSocket discovery;
	private volatile boolean running;

	public AirQuaDevice(String address, String broadcast) throws Exception {
		this.address = InetAddress.getByName(address);
		this.broadcast = InetAddress.getByName(broadcast);
	}

	public static void main(String[] args) throws Exception {
		new AirQuaDevice("127.0.0.1", args.length > 0 ? args[0] : "127.0.0.255").start();
		System.out.println("device: TCP 8899, UDP 1901, announcing to 49999");
	}

	public void start() throws Exception {
		running = true;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, 8899));
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress(broadcast, 1901));
		thread(this::accept);
		thread(this::discover);
		thread(this::announce);
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (Exception e) {
		}
		discovery.close();
	}

	private static void thread(Runnable body) {
		Thread t = new Thread(body, "AirQuaDevice");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (running) {
			try {
				Socket client = server.accept();
				thread(() -> serve(client));
			} catch (Exception e) {
			}
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			serve(s.getInputStream(), s.getOutputStream());
		} catch (Exception e) {
		}
	}

	/** Answers what comes in on one link (a TCP connection, or a Bluetooth socket's streams) until it ends. */
	public void serve(InputStream in, OutputStream out) {
		try {
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			boolean loggedIn = false;
			int b;
			while ((b = in.read()) != -1) {
				pending.write(b);
				byte[] got = pending.toByteArray();
				if (loggedIn && got.length == 8) {
					out.write(switchFrame(got));
					pending.reset();
				} else if (!loggedIn && b == '\n' && got.length > 1 && got[got.length - 2] == '\r') {
					loggedIn = new String(got, 0, got.length - 2, StandardCharsets.US_ASCII).equals(user);
					if (loggedIn)
						out.write("OK".getBytes(StandardCharsets.US_ASCII));
					pending.reset();
				} else if (!loggedIn && b == '$') {
					String command = new String(got, 0, got.length - 1, StandardCharsets.UTF_8);
					synchronized (this) {
						received.add(command);
					}
					String reply = command(command);
					if (reply != null)
						out.write(reply.getBytes(StandardCharsets.UTF_8));
					pending.reset();
				}
			}
		} catch (Exception e) {
		}
	}

	public synchronized String command(String command) {
		String name = command.length() < 3 ? command : command.substring(0, 3);
		switch (name) {
		case "CTS":
			return "CTA:" + serial + "^" + type + "$";
		case "NSA":
			return "NSR:" + (ssid == null ? 3 : sees(ssid) ? 0 : 1) + "$";
		case "SLQ":
			if (scanErrors > 0) {
				scanErrors--;
				return "SLP:error$";
			}
			StringBuilder list = new StringBuilder("SLP:Ch,SSID,BSSID,Security,Indicator\n\r");
			for (String network : networks)
				list.append(network).append("\n\r");
			return list.append("$").toString();
		case "SPS": {
			String[] parts = command.substring(4).split("\\^", 4);
			if (parts.length < 4 || parts[0].isEmpty())
				return "SPA:1$";
			ssid = parts[0];
			passwd = parts[1];
			bssid = parts[2];
			security = parts[3];
			return "SPA:0$";
		}
		case "CTP":
			return "CTR$";
		case "DRA":
			return "DRR$";
		default:
			return null;
		}
	}

	private boolean sees(String name) {
		for (String network : networks)
			if (network.split(",")[1].equals(name))
				return true;
		return false;
	}

	/** Byte 5: 0x0A asks the status, 1 turns switch byte 6 off, 2 turns it on. */
	private synchronized byte[] switchFrame(byte[] frame) {
		if ((frame[0] & 0xff) != 0x55 || (frame[1] & 0xff) != 0xAA)
			return new byte[0];
		if (frame[5] == 1 || frame[5] == 2) {
			int bit = 1 << (frame[6] - 1);
			switches = frame[5] == 2 ? switches | bit : switches & ~bit;
		}
		byte[] reply = { (byte) 0xAA, 0x55, 0, 3, 0, frame[5], (byte) switches, 0 };
		reply[7] = (byte) (reply[2] + reply[3] + reply[4] + reply[5] + reply[6]);
		return reply;
	}

	private void discover() {
		byte[] buffer = new byte[64];
		while (running) {
			try {
				DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
				discovery.receive(probe);
				if (probe.getLength() != 4 || (buffer[0] & 0xff) != 0xFF || buffer[1] != 1 || buffer[2] != 1 || buffer[3] != 2)
					continue;
				byte[] reply = new byte[40];
				reply[0] = (byte) 0xFF;
				reply[1] = (byte) reply.length;
				reply[3] = 1;
				reply[4] = 2;
				System.arraycopy(address.getAddress(), 0, reply, 5, 4);
				byte[] name = id.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(name, 0, reply, 9, Math.min(name.length, reply.length - 9));
				discovery.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
			} catch (Exception e) {
			}
		}
	}

	private void announce() {
		try (DatagramSocket socket = new DatagramSocket()) {
			while (running) {
				byte[] message = ("smart_config " + id).getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(message, message.length, address, 49999));
				Thread.sleep(1000);
			}
		} catch (Exception e) {
		}
	}
}

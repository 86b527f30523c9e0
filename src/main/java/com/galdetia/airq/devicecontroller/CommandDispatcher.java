/*
 * Commands are looked up by name in a fixed list, and the one whose begin accepts becomes
 * currentCommand. Device replies arrive through onCommandReturn, which drives the connection
 * state. connect sends CTS and is answered by CTA; reconnect rejoins the device's Wi-Fi and sends
 * DRA, answered by DRR; stop sends CTP, answered by CTR. The replies only change state, and the
 * blocking methods sleep in loops, polling that state or the socket. Only busy is accessed under
 * the instance lock.
 */
package com.galdetia.airq.devicecontroller;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

/**
 * Singleton owning the single device link (TCP over Wi-Fi, or Bluetooth when
 * AppConfig.useBluetooth is set). It tracks the link in state and passes device replies that are
 * not link-level to the command running.
 */
public class CommandDispatcher implements CommandReplyListener {

	/**
	 * Read and written only through getBusy and setBusy, and cleared by reset.
	 */
	private Boolean busy = false;
	/**
	 * Moves NONE, then CONNECTING, then CONNECTED on the way up. On the way down it goes STOPING,
	 * then STOPED, then NONE. reconnect adds RECONNECTING, and a failure anywhere returns it to
	 * NONE.
	 */
	private ConnectionState state = ConnectionState.NONE;

	/**
	 * Receives every device reply that onCommandReturn does not handle itself.
	 */
	public CommandListener currentCommand = null;
	/**
	 * serialNumber and deviceType are filled from a well-formed CTA reply and emptied by reset.
	 */
	public String serialNumber = "";
	public String deviceType = "";

	private SocketConnector tcpConnection;
	private DeviceConnection socketSession;
	private BluetoothManager bluetoothManager;
	private ArrayList<CommandListener> commands = new ArrayList<CommandListener>();
	private static CommandDispatcher instance;
	/**
	 * Static, so the most recent non-null context passed to getInstance is used by every
	 * AppStartup call.
	 */
	private static Context context;
	private String TAG = "DeviceController";

	/**
	 * TCP port used together with AppConfig.deviceIp.
	 */
	private final int devicePort = 8899;
	/**
	 * Used as the Bluetooth address in connect, and as the SSID to join in reconnect and stop.
	 */
	private String deviceAddress;
	/**
	 * wifiSsid, wifiPassword and wifiSecurity describe the network connectWifi joins after the
	 * device link ends.
	 */
	public String wifiSsid = "";
	public String wifiPassword = "";
	public String wifiSecurity = "";

	/**
	 * The first call builds the instance and registers the commands. A non-null context replaces
	 * the stored one on every call; a null argument keeps the previous context.
	 */
	public static CommandDispatcher getInstance(Context appContext) {

		if (instance == null) {
			instance = new CommandDispatcher();
			// Commands are registered once, when the instance is first built.
			instance.initCommands();
		}

		if (appContext != null) {
			context = appContext;
		}
		return instance;
	}

	/**
	 * Runs on "init". Clears the identity taken from the CTA reply, closes the transport in use,
	 * then stops the session.
	 */
	private void reset() {
		busy = false;
		deviceAddress = "";
		state = ConnectionState.NONE;
		currentCommand = null;
		serialNumber = "";
		deviceType = "";

		// Only the transport of the current mode is closed. The session is stopped afterwards
		// either way.
		if (!AppConfig.useBluetooth) {
			if (tcpConnection != null)
				tcpConnection.disconnect();
		} else {
			if (bluetoothManager != null)
				bluetoothManager.disconnect();
		}

		if (socketSession != null)
			socketSession.stop();
	}

	/**
	 * Order matters: executeCommand picks the first command whose isCommand accepts the name.
	 */
	private void initCommands() {
		commands.add(new GetDeviceListCommand());
		commands.add(new GetDeviceNetStatusCommand());
		commands.add(new PasswordCommand());
		commands.add(new GetDeviceSSIDListCommand());
		commands.add(new ResetDeviceCommand());
		commands.add(new FinishSettingCommand());
		commands.add(new GetLocationCommand());
		commands.add(new WeatherCommand());
		commands.add(new JPushAliasCommand());
		commands.add(new OrientationCommand());
		commands.add(new GetBluetoothStateCommand());
		commands.add(new GetCurrentSSIDCommand());
		commands.add(new WifiSwitchCommand());
		commands.add(new SetWifiSwitchCommand());
	}

	/**
	 * Sets state to NONE so the next connect() opens a fresh link, then reports failure to the
	 * running command, if any.
	 */
	private void abortCommand() {
		state = ConnectionState.NONE;
		if (currentCommand != null)
			currentCommand.sendFailure();
	}

	public Boolean getBusy() {
		synchronized (this) {
			return busy;
		}
	}

	public void setBusy(Boolean value) {
		synchronized (this) {
			busy = value;
		}
	}

	@Override
	public void onCommandReturn(String result) {
		if (result == null || result == "") {

			Log.e(TAG, "返回错误结果");
		}

		Log.i(TAG, "CommandReturn:" + result);

		// A CTA reply has the serial between offset 4 and the last "^", and the type between that
		// "^" and the last "$". For example, "CTA:ABC123^A01$" gives serial "ABC123" and type
		// "A01".
		if (result.startsWith("CTA")) {
			try {
				if (result.length() > 4) {
					int index = result.lastIndexOf("^");
					serialNumber = result.substring(4, index);
					deviceType = result.substring(index + 1,
							result.lastIndexOf("$"));
					state = ConnectionState.CONNECTED;
					return;
				} else {
					serialNumber = "";
					deviceType = "";
				}
			} catch (Exception ex) {

			}
			// Reached when the reply has 4 characters or fewer, or lacks "^" or "$" (substring
			// throws). abortCommand then leaves the state at NONE.
			state = ConnectionState.CONNECTING;
			abortCommand();
			Log.e(DeviceController.class.getName(), "Error:CTA");
		} else if (result.startsWith("DRR")) {
			// DRR answers the DRA sent by reconnect. The link is then usable, and NSA follows at
			// once.
			state = ConnectionState.CONNECTED;
			socketSession.sendCommand("NSA");
		} else if (result.startsWith("CTR")) {
			// CTR answers the CTP sent by stop, and lets the loop in stop close the link.
			state = ConnectionState.STOPED;
		} else if (result.equalsIgnoreCase("DATAERROR")) {
			abortCommand();
		} else {
			// currentCommand must also implement CommandReplyListener, or this cast throws
			// ClassCastException.
			if (currentCommand != null) {
				((CommandReplyListener) currentCommand)
						.onCommandReturn(result);
			}
		}
	}

	/**
	 * "init" resets the link instead of looking up a command. Returns false when no command
	 * matches or its begin refuses. Only a started command becomes currentCommand and receives
	 * later replies.
	 */
	public boolean executeCommand(String name, JSONArray args,
			CallbackContext callbackContext) {

		// "init" never reaches the command list, so no command can claim that name.
		if (!name.equals("init")) {
			CommandRequest request = new CommandRequest();
			CommandListener command = null;

			// The first match wins, so a later command with an overlapping isCommand is never
			// reached.
			for (CommandListener item : commands) {
				if (item.isCommand(name)) {
					command = item;
					break;
				}
			}

			if (command != null) {
				request.name = name;
				request.callback = callbackContext;
				request.args = args;
				request.responder = null;
				request.extra = null;
				request.dispatcher = this;
				request.context = context;

				// When begin refuses, currentCommand is left unchanged, so the previous command
				// keeps receiving replies.
				if (command.begin(request)) {
					currentCommand = command;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			reset();
			return true;
		}

	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public DeviceConnection getSocketSession() {
		// Fetches the session singleton lazily, even when no link has been opened.
		if (socketSession == null)
			socketSession = DeviceConnection.getInstance();
		return socketSession;
	}

	/**
	 * Opens a link only from NONE or STOPED; in any other state it returns true and does nothing.
	 * On success it sends the CTS handshake and leaves CONNECTING until the CTA reply sets
	 * CONNECTED.
	 */
	public Boolean connect() {
		if (state == ConnectionState.NONE || state == ConnectionState.STOPED) {
			if (!AppConfig.useBluetooth) {
				tcpConnection = SocketConnector.getInstance();
				// A failed TCP connect returns false without touching the session.
				if (!tcpConnection.connect(AppConfig.deviceIp, devicePort)) {
					state = ConnectionState.NONE;
					return false;
				}

				// The socket may show up after connect() returns; waits up to 5 × 200 ms = 1 s.
				for (int i = 0; i < 5; i++) {
					if (tcpConnection.getSocket() != null)
						break;
					try {
						Thread.sleep(200);
					} catch (Exception ex) {
					}
				}

				if (tcpConnection.getSocket() == null) {
					state = ConnectionState.NONE;
					return false;
				}

				// The session reads from this socket and passes each reply to onCommandReturn.
				socketSession = DeviceConnection.getInstance();
				socketSession.setSocket(tcpConnection.getSocket());
				socketSession.start(this);
			} else {
				bluetoothManager = BluetoothManager.getInstance();
				BluetoothSocket socket = bluetoothManager
						.connect(deviceAddress);
				if (socket != null) {
					socketSession = DeviceConnection.getInstance();
					socketSession.setBluetoothSocket(socket);
					socketSession.start(this);
				}
			}

			if (socketSession == null) {
				state = ConnectionState.NONE;
				return false;
			} else if (socketSession != null
					&& !socketSession.sendCommand("CTS")) {
				state = ConnectionState.NONE;
				return false;
			}
			// CONNECTING is set only after CTS was sent. A CTA that arrives earlier sets CONNECTED
			// and is then overwritten here.
			state = ConnectionState.CONNECTING;
		}
		return true;
	}

	/**
	 * Wi-Fi only; in Bluetooth mode it returns true and does nothing. Returns false while a
	 * reconnect is already in progress.
	 */
	public boolean reconnect() {
		if (!AppConfig.useBluetooth) {

			if (state == ConnectionState.RECONNECTING)
				return false;

			// A live link is torn down first and marked STOPED, so the Wi-Fi join starts from a
			// closed socket.
			if (state == ConnectionState.CONNECTED
					|| state == ConnectionState.CONNECTING) {
				tcpConnection = SocketConnector.getInstance();
				tcpConnection.disconnect();
				socketSession.stop();
				state = ConnectionState.STOPED;
			}

			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}

			AppStartup appWifi = AppStartup.getInstance(context);
			// The device address is used here as the SSID to join. Waits up to 50 × 400 ms = 20 s
			// to be on it.
			if (appWifi.isWifiEnabled()) {
				// Two join attempts 400 ms apart. Only the second one's result decides whether to
				// poll.
				appWifi.tryConnect(getDeviceAddress(), null,
						WifiCipher.WIFICIPHER_NOPASS);
				try {
					Thread.sleep(400);
				} catch (Exception ex) {
				}
				if (appWifi.connect(getDeviceAddress(), null,
						WifiCipher.WIFICIPHER_NOPASS)) {
					for (int i = 0; i < 50; i++) {
						try {
							Thread.sleep(400);
						} catch (Exception ex) {
						}
						if (appWifi.isConnectedTo(getDeviceAddress())) {
							break;
						}
					}
				}
			}

			// Checked again whatever the polling did, so disabled Wi-Fi or a join that never
			// completes both end in NONE.
			if (!appWifi.isConnectedTo(getDeviceAddress())) {
				state = ConnectionState.NONE;
				return false;
			}

			// Waits up to 22 × 1 s for the socket. Then sends DRA and stays RECONNECTING until the
			// DRR reply.
			if (tcpConnection.reconnect()) {
				for (int i = 0; i < 22; i++) {
					if (tcpConnection.getSocket() != null)
						break;

					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
				}

				if (tcpConnection.getSocket() == null) {
					Log.e(TAG, "reconnect error.");
					state = ConnectionState.NONE;
					return false;
				}
				socketSession = DeviceConnection.getInstance();
				socketSession.setSocket(tcpConnection.getSocket());
				socketSession.start(this);
				socketSession.sendCommand("DRA");
				state = ConnectionState.RECONNECTING;
			} else {
				Log.e(TAG, "reconnect error.");
				state = ConnectionState.NONE;
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends CTP and runs all 20 × 200 ms = 4 s of the loop, as the CTR reply takes about 2 s. Once
	 * CTR has set STOPED, it closes session and transport and sets NONE. Any exception makes it
	 * return false.
	 */
	public Boolean stop() {
		try {
			// In any other state the CTP exchange is skipped and only the Wi-Fi part runs.
			if (state == ConnectionState.CONNECTED
					|| state == ConnectionState.CONNECTING
					|| state == ConnectionState.RECONNECTING) {
				state = ConnectionState.STOPING;
				socketSession.sendCommand("CTP");

				for (int i = 0; i < 20; i++) {
					// Once CTR has arrived, the session is stopped before the transport. With NONE
					// set, the remaining passes only sleep.
					if (state == ConnectionState.STOPED) {
						if (!AppConfig.useBluetooth) {
							socketSession.stop();
							tcpConnection.disconnect();
						} else {
							socketSession.stop();
							bluetoothManager.disconnect();
						}
						state = ConnectionState.NONE;
					}
					try {
						Thread.sleep(200);
					} catch (Exception ex) {
					}
				}
			}

			// For up to 8 × 500 ms, tryConnect is called while no SSID is reported or the SSID
			// contains "AirQua". Returns true once on another network with connectivity; otherwise
			// it falls back to connectWifi().
			if (!AppConfig.useBluetooth) {
				for (int i = 0; i < 8; i++) {
					String ssid = AppStartup.getInstance(context)
							.getConnectedSsid();
					if (ssid == null || ssid.contains("AirQua")) {
						AppStartup.getInstance(context).tryConnect(
								getDeviceAddress(), null,
								WifiCipher.WIFICIPHER_NOPASS);
					} else if (AppStartup.getInstance(context)
							.isNetworkAvailable()) {
						return true;
					}

					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}
				}

				// Still STOPING here means no CTR arrived within the 4 s.
				if (state != ConnectionState.STOPED
						&& state != ConnectionState.NONE) {
					Log.e(CommandDispatcher.class.getName(),
							"Error: 发送STOP命令出错。");
				}

				// Falling back to connectWifi makes its result the result of stop.
				return connectWifi();
			} else {
				return true;
			}

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Joins wifiSsid only when no SSID is current, picking the cipher from a substring of
	 * wifiSecurity. An empty wifiSsid or an unknown security returns false. Bluetooth mode returns
	 * true.
	 */
	public Boolean connectWifi() {
		if (!AppConfig.useBluetooth) {
			String ssid = AppStartup.getInstance(context).getCurrentSsid();

			// A network is joined only when the phone reports no current SSID. Otherwise the loop
			// below just waits on the current one.
			if (ssid == null || ssid.equals("")) {
				if (wifiSsid.equals("")) {
					return false;
				} else if (wifiSecurity.contains("WEP")) {
					AppStartup.getInstance(context).connect(wifiSsid,
							wifiPassword, WifiCipher.WIFICIPHER_WEP);
				} else if (wifiSecurity.contains("WPA")) {
					AppStartup.getInstance(context).connect(wifiSsid,
							wifiPassword, WifiCipher.WIFICIPHER_WPA);
				} else if (wifiSecurity.contains("OPNE")) {
					AppStartup.getInstance(context).connect(wifiSsid, null,
							WifiCipher.WIFICIPHER_NOPASS);
				} else {
					return false;
				}
				// The wait then targets the joined network. isConnectedTo strips quotes from its
				// argument, so a quoted name from WifiHelper also matches.
				ssid = wifiSsid;
			}

			// Waits up to 50 × 400 ms = 20 s.
			for (int i = 0; i < 50; i++) {
				try {
					Thread.sleep(400);
				} catch (Exception ex) {
				}

				if (AppStartup.getInstance(context).isConnectedTo(ssid)) {
					break;
				}
			}

			// Checked after the loop as well, so a loop that ran out without success returns
			// false.
			if (AppStartup.getInstance(context).isConnectedTo(ssid)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}

package com.galdetia.airq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galdetia.airq.devicecontroller.AppConfig;
import com.galdetia.airq.devicecontroller.CommandDispatcher;
import com.galdetia.airq.devicecontroller.DeviceController;
import device.AirQuaDevice;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start example: it plays the host's part. Under Robolectric it starts the app (AirQApp and
 * the launcher activity AirQ) and the service the app asks for, then reads the file named by
 * -Dinput, one line a plugin call ("Action" or "Action {json}", the JSON being args[0]) made as
 * the web page makes it, or a "set ..." line for the phone's state (see the README). Each answer
 * is printed, and the screen's orientation when a call changed it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Both are set by launch; setPhone reads app, so launch must run first.
	 */
	public Application app;
	public AirQ activity;
	/** The stand-in device, once "set device" has started it. */
	public AirQuaDevice device;

	@Test
	public void run() throws Exception {
		launch();
		System.out.println("started " + activity.getClass().getSimpleName() + " and " + AirQuaService.class.getSimpleName());
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				if (line.startsWith("set ")) {
					setPhone(line.substring(4).trim());
					continue;
				}
				// Read before the call so that a change made while the call ran can be reported
				// after it.
				int orientation = activity.getRequestedOrientation();
				System.out.println(call(line));
				if (activity.getRequestedOrientation() != orientation)
					System.out.println("screen: " + screen(activity.getRequestedOrientation()));
			}
		} finally {
			if (device != null)
				device.stop();
		}
	}

	/** Starts the app, and the service it asks Android to start. */
	public void launch() {
		activity = Robolectric.buildActivity(AirQ.class).setup().get();
		app = activity.getApplication();
		// Robolectric does not start services on its own. The intent the app passed to
		// startService is taken from the shadow application, and the service is created and given
		// onStartCommand by hand with flags 0 and start id 1.
		Robolectric.buildService(AirQuaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Calls "Action" or "Action {json}" and waits for its answer. */
	public String call(String line) throws Exception {
		return await(send(line));
	}

	/** Calls the action as the web page does: null when execute refuses. */
	public AtomicReference<String> send(String line) throws Exception {
		// The action ends at the first space, and whatever follows must be a JSON object, which
		// becomes args[0]. So "GetDeviceList" sends an empty array and "ResetDevice {}" one empty
		// object. A line starting with a space gives an empty action and no args.
		int space = line.indexOf(' ');
		String action = space < 0 ? line : line.substring(0, space);
		JSONArray args = new JSONArray();
		if (space > 0)
			args.put(new JSONObject(line.substring(space + 1)));
		AtomicReference<String> answer = new AtomicReference<>();
		// The stub CallbackContext passes only the first answer here; JSONObject.toString gives
		// the text after "success " or "error ".
		CallbackContext callback = new CallbackContext((ok, data) -> answer.set((ok ? "success " : "error ") + data));
		// When execute returns false the callback is dropped and null is returned, which await
		// turns into "false".
		return new DeviceController().execute(action, args, callback) ? answer : null;
	}

	/**
	 * The answer, or "no answer" once the dispatcher has been free for two seconds without one.
	 * Android's main looper runs meanwhile: broadcasts arrive there.
	 */
	public String await(AtomicReference<String> answer) throws Exception {
		if (answer == null)
			return "false";
		long freeSince = System.currentTimeMillis();
		// Ninety seconds caps any call. Each 50 ms turn idles the main looper, so broadcasts and
		// posted work run, and then checks the dispatcher. While it reports busy, freeSince moves
		// forward; once it has been free for over 2000 ms the wait ends. So a call that never
		// makes it busy gives "no answer" after about two seconds.
		for (long end = freeSince + 90000; answer.get() == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (CommandDispatcher.getInstance(null).getBusy())
				freeSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - freeSince > 2000)
				break;
		}
		return answer.get() == null ? "no answer" : answer.get();
	}

	/** The requested orientation as the phone's screen shows it. */
	private static String screen(int orientation) {
		// Every other requested value, sensor-driven ones included, is shown as unspecified.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			return "landscape";
		return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unspecified";
	}

	public void setPhone(String setting) throws Exception {
		String[] words = setting.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		switch (words[0]) {
		case "wifi": { // set wifi <ssid>: Wi-Fi on and connected to it
			wifi.setWifiEnabled(true);
			// Only the SSID comes from the setting; the BSSID is fixed. Both the TYPE_WIFI entry
			// and the active network are set below, so either lookup sees the connection.
			WifiInfo info = ShadowWifiInfo.newInstance();
			ShadowWifiInfo shadow = Shadow.extract(info);
			shadow.setSSID(rest);
			shadow.setBSSID("02:00:00:00:00:01");
			shadowOf(wifi).setConnectionInfo(info);
			NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
			shadowOf(connectivity).setActiveNetworkInfo(network);
			break;
		}
		case "offline": // set offline: no network at all
			shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
			shadowOf(connectivity).setActiveNetworkInfo(null);
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
			break;
		case "scan": { // set scan <ssid> <ssid> ...: what a Wi-Fi scan finds
			List<ScanResult> results = new ArrayList<>();
			// Each SSID gets a BSSID ending in its index. "set scan A B" gives A at
			// 02:00:00:00:00:00 and B at 02:00:00:00:00:01, both WPA2 at -50 dBm on 2412 MHz.
			for (String ssid : rest.split("\\s+"))
				results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK-CCMP]", -50, 2412));
			shadowOf(wifi).setScanResults(results);
			break;
		}
		case "location": { // set location <lat> <lon> <province>|<city>|<district>|<address>
			// Limit 3 keeps spaces inside the place part, which needs all four |-separated fields
			// or the indexing below fails.
			String[] parts = rest.split("\\s+", 3);
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(parts[0]));
			location.setLongitude(Double.parseDouble(parts[1]));
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
			String[] place = parts[2].split("\\|");
			Address address = new Address(Locale.getDefault());
			address.setAdminArea(place[0]);
			address.setLocality(place[1]);
			address.setSubLocality(place[2]);
			address.setAddressLine(0, place[3]);
			shadowOf(((AirQApp) app).locationClient.geocoder).setFromLocation(Collections.singletonList(address));
			break;
		}
		case "gateway": { // set gateway <ipv4>: the Wi-Fi network's DHCP gateway
			byte[] ip = InetAddress.getByName(rest).getAddress();
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.gateway = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
			shadowOf(wifi).setDhcpInfo(dhcp);
			break;
		}
		case "device": // set device <ssid>: the stand-in device on this machine, the phone on its network
			startDevice();
			AppConfig.deviceIp = "127.0.0.1";
			setPhone("wifi " + rest);
			setPhone("gateway 127.0.0.1");
			break;
		case "bluetooth": { // set bluetooth <address> <name>: Bluetooth mode, the device bonded and on the RFCOMM link
			String[] parts = rest.split("\\s+", 2);
			AppConfig.useBluetooth = true;
			shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
			BluetoothDevice bonded = ShadowBluetoothDevice.newInstance(parts[0]);
			shadowOf(bonded).setName(parts[1]);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
			startDevice();
			// Robolectric hands out one RFCOMM socket; the stand-in device answers at its far end.
			ShadowBluetoothSocket link = shadowOf(bonded.createRfcommSocketToServiceRecord(UUID.randomUUID()));
			// The socket's output sink holds what the app writes, so it is the device's input. The
			// input feeder is what the app reads, so the device writes its replies there. serve
			// runs until that stream ends, on a daemon thread.
			Thread serving = new Thread(() -> device.serve(link.getOutputStreamSink(), link.getInputStreamFeeder()), "AirQuaDevice");
			serving.setDaemon(true);
			serving.start();
			break;
		}
		default:
			// An unknown first word stops the run, so a mistyped input line fails instead of being
			// skipped.
			throw new IllegalArgumentException("unknown setting: " + setting);
		}
	}

	/** Starts the stand-in device, if none runs. */
	private void startDevice() throws Exception {
		if (device == null) {
			device = new AirQuaDevice("127.0.0.1", "127.0.0.255");
			device.start();
		}
	}
}

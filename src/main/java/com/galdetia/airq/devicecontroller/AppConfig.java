/*
 * Static switches and the device IP, shared by every class. CommandDispatcher reads useBluetooth
 * and deviceIp again on each call, so changes apply to the next link.
 */
package com.galdetia.airq.devicecontroller;

/**
 * Switches read by the commands. By default the device is reached over its Wi-Fi access point and
 * no mock entries are added.
 */
public class AppConfig {
	public static boolean useBluetooth = false;
	public static boolean offline = false;
	public static boolean mockData = false;
	public static boolean useSocketSession = false;
	/** The device's address on its own access point. */
	public static String deviceIp = "10.10.100.254";
}

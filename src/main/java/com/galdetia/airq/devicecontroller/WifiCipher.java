/*
 * Key types that AppStartup.connect turns into WifiConfiguration settings.
 */
package com.galdetia.airq.devicecontroller;

public enum WifiCipher {
	WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
}

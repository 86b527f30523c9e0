/*
 * Receives the Wi-Fi scan results broadcast for WifiScanner: it stores the results, clears
 * scanning so the scanner's one-second wait loop ends, and unregisters itself.
 */
package com.galdetia.airq.devicecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanResultReceiver extends BroadcastReceiver{
	final WifiScanner scanner;
	ScanResultReceiver(WifiScanner scanner){
		this.scanner = scanner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		this.scanner.scanResults = this.scanner.wifiManager.getScanResults();
		this.scanner.scanning = false;
		try{
			this.scanner.context.unregisterReceiver(this.scanner.receiver);
		}
		catch(Exception e){}
	}
}

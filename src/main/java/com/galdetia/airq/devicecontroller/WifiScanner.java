/*
 * Runs a blocking Wi-Fi scan on the calling thread. getScanResults registers a ScanResultReceiver,
 * starts a scan, then waits in one-second steps, at most 10, until the receiver clears scanning.
 * It keeps the results whose SSID starts with ssidFilter and returns that list, or null when a
 * scan is already running or nothing matched.
 */
package com.galdetia.airq.devicecontroller;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
	WifiManager wifiManager;
	Context context;
	ScanResultReceiver receiver;
	List<ScanResult> scanResults;
	private final String ssidFilter = "";
	Boolean scanning = false;
	private List<ScanResult> filteredResults = new ArrayList<ScanResult>();
	public WifiScanner(Context context){
		this.context = context;
		this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}
	private Boolean startScan(){
		if(this.scanning) return false;
		this.receiver = new ScanResultReceiver(this); 
		this.context.registerReceiver(this.receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		this.wifiManager.startScan();
		//阻塞获取返回。
		this.scanning = true;
		this.filteredResults.clear();
		try{
			for(int i=0; i<10; i++){
				if(!this.scanning)break;
				Thread.sleep(1000);
			}
			// scanResults is not reset per scan, so after a timeout the last delivered results are
			// filtered.
			if(this.scanResults != null){
				for(int i=0; i<this.scanResults.size(); i++){
					ScanResult oneResult = this.scanResults.get(i);
					if(oneResult.SSID.startsWith(this.ssidFilter)){
						this.filteredResults.add(oneResult);
					}
				}
			}
			this.scanning = false;
		}
		catch(Exception e){
			this.scanning = false;
		}
		
		if(this.filteredResults.size() > 0) return true;
		else return false;
	}
	/**
	 * The same list object is returned each time and is cleared by the next scan.
	 */
	public List<ScanResult> getScanResults(){
		if(this.startScan() && this.filteredResults.size() > 0){
			return this.filteredResults;
		}
		else return null;
	}
}

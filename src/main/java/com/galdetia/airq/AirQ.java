/*
 * Main Cordova activity. onCreate runs app startup, loads the start page, creates the socket
 * server and starts AirQuaService. It then gets the command dispatcher, starts a repeating
 * RefreshTimerTask and hooks AirQKeyListener onto the web view. The dispatcher and
 * isRefreshingBoolean are package-visible so the key listener and the timer task can read them.
 * onDestroy cancels the timer and closes Bluetooth.
 */
package com.galdetia.airq;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galdetia.airq.devicecontroller.AppStartup;
import com.galdetia.airq.devicecontroller.BluetoothManager;
import com.galdetia.airq.devicecontroller.CommandDispatcher;
import com.galdetia.airq.devicecontroller.SocketServer;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.Config;
import org.apache.cordova.DroidGap;

public class AirQ extends DroidGap  {
	CommandDispatcher _devicecontroller;
	private SocketServer _socketServer;

	Boolean isRefreshingBoolean = false;
	private Timer refreshHTTPGetTimer = null;
	private TimerTask refreshHTTPGetTimerTask = null;

	private void cleanUp() {
		// 断开蓝牙
		BluetoothManager.getInstance().close();
	}

	private void refreshHTTPGet() {
		isRefreshingBoolean = true;
		refreshHTTPGetTimer = new Timer();
		refreshHTTPGetTimerTask = new RefreshTimerTask(this);
		// The first run comes after 1 s, then every 600 s (10 minutes), on the Timer's own
		// background thread rather than the UI thread.
		refreshHTTPGetTimer.schedule(refreshHTTPGetTimerTask, 1 * 1000, 600 * 1000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppStartup.getInstance(this).start();
		super.loadUrl(Config.getStartUrl());
		// 建立通讯服务器
		_socketServer = new SocketServer();
		// 服务启动
		startService(new Intent(this, AirQuaService.class));
		// 蓝牙服务初始化
		_devicecontroller = CommandDispatcher.getInstance(this);

		// 开启定时任务
		refreshHTTPGet();

		// 按键，监听返回
		appView.setOnKeyListener(new AirQKeyListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel stops all later runs, while a run already in progress is allowed to finish.
		refreshHTTPGetTimer.cancel();
		cleanUp();
	}

}

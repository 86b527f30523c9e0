/*
 * Robolectric tests of the app's start paths. Launching the AirQ activity must load the start page
 * into its web view, turn Wi-Fi on and start AirQuaService. Creating the service must post a
 * foreground notification and schedule a half-hour repeating alarm. The boot receiver must both
 * set the alarm and start the service, and the alarm receiver must start the service again. Each
 * test reads its results back from Robolectric's shadows.
 */
package com.galdetia.airq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startLoadsTheStartPageSwitchesWifiOnAndAsksForTheService() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the later assertion shows the launch itself turned it on.
		wifi.setWifiEnabled(false);

		// setup runs the activity through create, start and resume.
		AirQ activity = Robolectric.buildActivity(AirQ.class).setup().get();

		// The web view is taken as the first child of the content frame.
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AirQuaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceShowsItsNotificationAndSetsItsHalfHourAlarm() {
		AirQuaService service = Robolectric.buildService(AirQuaService.class).create().get();

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		// A foreground notification needs a nonzero id.
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(app.getString(R.string.AirQuaNotificationTitle), shadowOf(notification).getContentTitle());
		assertEquals(app.getString(R.string.AirQuaNotificationMessage), shadowOf(notification).getContentText());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Only the repeat interval is checked, not the trigger time.
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
	}

	@Test
	public void bootSetsTheAlarmAndStartsTheServiceWhichTheAlarmRestarts() {
		// The receiver is called directly with the boot action, without a broadcast.
		new AirQuaBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		assertEquals(AirQuaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		new AirQuaAlarmReceiver().onReceive(app, new Intent());
		// getNextStartedService removes each record it returns, so this one is a new start by the
		// alarm receiver, not the boot one.
		assertEquals(AirQuaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

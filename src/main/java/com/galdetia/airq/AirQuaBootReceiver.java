/*
 * On boot, registers a 30-minute repeating wake-up alarm to AirQuaAlarmReceiver that first fires
 * at once. On any broadcast it also starts AirQuaService.
 */
package com.galdetia.airq;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AirQuaBootReceiver extends BroadcastReceiver
{
	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))  {
			// Uses the same request code 0 and receiver intent as AirQuaService, so both get one
			// PendingIntent, and whichever setRepeating runs last replaces the other's schedule.
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AirQuaAlarmReceiver.class), 0);
			long ElapsedRealtimeTime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, // set the alarm to the
															// time that the
															// device is booted
					ElapsedRealtimeTime,
					AlarmManager.INTERVAL_HALF_HOUR, // repeat every 30 minutes
					alarmIntent);
		}
		context.startService(new Intent(context, AirQuaService.class));
	}
}

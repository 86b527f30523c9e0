/*
 * Sticky service that runs its setup the first time it is created or started. The setup calls f.a
 * twice, schedules the half-hourly alarm to AirQuaAlarmReceiver and posts an ongoing notification
 * while making the service foreground. The foreground methods are looked up by reflection, so the
 * same code runs where Service has startForeground, setForeground or both.
 */
package com.galdetia.airq;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.b.f;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class AirQuaService extends Service
{
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Set by whichever of onCreate or onStartCommand runs first. Android calls onCreate before
	 * onStartCommand, so the check in onStartCommand normally finds it already true.
	 */
	private boolean initialized = false;

	private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] {
			int.class, Notification.class };
	private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] { boolean.class };
	private static final Class[] SET_FOREGROUND_SIGNATURE = new Class[] { boolean.class };

	private NotificationManager notificationManager;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Method setForegroundMethod;

	/**
	 * Argument arrays that every reflective call reuses instead of allocating new ones.
	 */
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	// 显示前台服务
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void showForegroundNotification()
	{
		// 获得通知服务
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 要调用的服务方法
		try
		{
			// getMethod also finds public methods inherited from Service. If either method is
			// missing, both are nulled so that startForegroundCompat takes the setForeground path.
			startForegroundMethod = getClass().getMethod("startForeground",
					START_FOREGROUND_SIGNATURE);
			stopForegroundMethod = getClass().getMethod("stopForeground",
					STOP_FOREGROUND_SIGNATURE);
		}
		catch(NoSuchMethodException e)
		{
			startForegroundMethod = stopForegroundMethod = null;
		}
		try
		{
			setForegroundMethod = getClass().getMethod("setForeground",
					SET_FOREGROUND_SIGNATURE);
		}
		catch(NoSuchMethodException e)
		{
			// This is fatal only when neither API exists; the exception then propagates out of
			// onCreate or onStartCommand.
			if(startForegroundMethod == null)
				throw new IllegalStateException(
						"OS doesn't have Service.startForeground OR Service.setForeground!");
		}

		// 设置定时执行
		Intent intent = new Intent(getBaseContext(), AirQuaAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getBaseContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 1分钟后开始
		calendar.add(Calendar.MINUTE, 1);
		// Wall-clock wake-up alarm that first fires one minute from now, then every 30 minutes. It
		// replaces any alarm already set with the same PendingIntent, such as the boot receiver's.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 
				AlarmManager.INTERVAL_HALF_HOUR,
				pendingIntent);
		// Below API 11 the notification is built with the old constructor and setLatestEventInfo;
		// otherwise NotificationCompat builds it. Both paths use id 1.
		if(Build.VERSION.SDK_INT < 11)
		{
			// 设置通知和intent
			Notification notification = new Notification();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, AirQ.class), 0);
			notification.setLatestEventInfo(this, getText(R.string.AirQuaNotificationTitle),
					getText(R.string.AirQuaNotificationMessage),
					contentIntent);
			
			startForegroundCompat(1, notification);
		}
		else
		{
			@SuppressWarnings("deprecation")
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, AirQ.class), 0);
			Notification notification = new NotificationCompat.Builder(this)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.icon)
					.setTicker(getText(R.string.app_name))
					.setWhen(System.currentTimeMillis())
					.setOngoing(true)
					.setContentTitle(getText(R.string.AirQuaNotificationTitle))
					.setContentText(getText(R.string.AirQuaNotificationMessage))
					.getNotification();
			startForegroundCompat(1, notification);
		}
	}
	
	/**
	 * Depends on showForegroundNotification having done the method lookups and set
	 * notificationManager. With only setForeground available, the notification has to be posted
	 * separately.
	 */
	void startForegroundCompat(int id, Notification notification) {
		if(startForegroundMethod != null)
		{
			// New APIs available, so start the service in the "foreground".
			startForegroundArgs[0] = Integer.valueOf(id);
			startForegroundArgs[1] = notification;
			invokeMethod(startForegroundMethod, startForegroundArgs);
		}
		else
		{
			setForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(setForegroundMethod, setForegroundArgs);
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Only these two exceptions are caught; they are logged, and the caller carries on as if the
	 * call worked.
	 */
	void invokeMethod(Method method, Object[] args) {
	    try {
	        method.invoke(this, args);
	    } catch (InvocationTargetException e) {
	        // Should not happen.
	        Log.w("ApiDemos", "Unable to invoke method", e);
	    } catch (IllegalAccessException e) {
	        // Should not happen.
	        Log.w("ApiDemos", "Unable to invoke method", e);
	    }
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	public void onCreate()
	{
		super.onCreate();
		if(!initialized)
		{
			f.a(true);
			f.a(this);
			initialized = true;
			// 显示前台服务
			showForegroundNotification();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Lets the next creation of the service run its setup again.
		initialized = false;
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e(AirQuaService.class.getName(), "onStartCommand");
		if(!initialized)
		{
			f.a(true);
			f.a(this);
			initialized = true;
			// 显示前台服务
			showForegroundNotification();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The intent,
		// which may then be null, is not read here.
		return START_STICKY;
	}
}

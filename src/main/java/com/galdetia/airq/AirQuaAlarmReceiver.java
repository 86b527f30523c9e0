/*
 * Fired by the repeating alarm that AirQuaService and AirQuaBootReceiver set. Each broadcast
 * starts AirQuaService, which repeats its setup only when it is not yet initialized.
 */
package com.galdetia.airq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AirQuaAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 采集服务器，30分钟一次
		Log.e(AirQuaAlarmReceiver.class.getName(), "onReceive");
		context.startService(new Intent(context, AirQuaService.class));
	}
}

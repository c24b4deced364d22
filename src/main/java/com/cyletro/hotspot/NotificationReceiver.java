package com.cyletro.hotspot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Explicitly specify that NotificationService will handle the intent.
		ComponentName CompName = new ComponentName(context.getPackageName(), NotificationService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(CompName)));
		// Reports success to the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}

/*
 * Sets two repeating wake-up alarms on the elapsed-realtime clock. One starts the service named by
 * Constants.POI_SERVICE with the POI action, and the other broadcasts to AlarmReceiver. Each
 * PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, so calling this again replaces the
 * earlier alarms instead of adding more.
 */
package com.garrofen.acscan.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garrofen.acscan.BroadcastReceiver.AlarmReceiver;

/**
 * Schedules the expiry reminders: UploadPOIService (by its action) ELAPSED_TIME after the start and
 * then every ELAPSED_TIME_DELAY, and AlarmReceiver every BROADCAST_ELAPSED_TIME_DELAY.
 */
public class ServiceUtil {

	public static void invokeTimerPOIService(Context context) {
		Context app = context.getApplicationContext();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// One clock reading anchors both first triggers, so each first fire is measured from the
		// same instant.
		long now = SystemClock.elapsedRealtime();

		Intent service = new Intent(Constants.POI_SERVICE_ACTION);
		service.setClassName(app, Constants.POI_SERVICE);
		PendingIntent servicePending = PendingIntent.getService(app, 0, service, PendingIntent.FLAG_UPDATE_CURRENT);
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + Constants.ELAPSED_TIME,
				Constants.ELAPSED_TIME_DELAY, servicePending);

		PendingIntent broadcast = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + Constants.BROADCAST_ELAPSED_TIME_DELAY,
				Constants.BROADCAST_ELAPSED_TIME_DELAY, broadcast);
	}
}

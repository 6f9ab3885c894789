/*
 * Tests the expiry reminders. setUp empties the record, message and expirationdate tables and then
 * sets two products, through the result page's date picker, to expire in 5 and in 30 days.
 * Starting MainActivity schedules the alarms; each test finds the alarm aimed at a given class,
 * runs UploadPOIService or sends the AlarmReceiver broadcast, and reads the posted notifications
 * from the NotificationManager shadow. The checks cover notifying only the product within ten
 * days, the tap intent and stored message, separate products per notification, and skipping rows
 * owned by another user.
 */
package com.garrofen.acscan.service;

import static com.garrofen.acscan.AppTestSupport.waitFor;
import static com.garrofen.acscan.activity.ResultPageTest.open;
import static com.garrofen.acscan.activity.ResultPageTest.resultIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.MainActivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.db.DbOpenhelper;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.util.AndroidsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
		AndroidsPrefs.setIsinfo(app, 1);
		ShadowDialog.reset();
		// Emptying these tables first means only the two products set below exist for the
		// reminders.
		for (String table : new String[] { "record", "message", "expirationdate" }) {
			DbOpenhelper.getInstance(app).getWritableDatabase().execSQL("delete from " + table);
		}
		// 5 days falls within the ten-day window and 30 days outside it, so only the first should
		// be reminded.
		expiresIn("AC0001000000000001", false, 5);
		expiresIn("6901234567892", true, 30);
	}

	/** Scans the product and sets its expiry on its result page, the given days from today. */
	private static void expiresIn(String code, boolean barcode, int days) throws Exception {
		// Same steps as the result page's expiry test: open the days dialog, confirm, pick the
		// date, confirm.
		ResultActivity page = open(resultIntent(code, barcode));
		page.findViewById(R.id.datepick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_changedate_sure).performClick();
	}

	/** The home screen's start schedules the reminders; returns the alarm whose intent names the target. */
	private ShadowAlarmManager.ScheduledAlarm scheduled(String target) {
		// Each call builds a new MainActivity, whose start schedules the alarms; the first alarm
		// whose intent names the target class is returned.
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			// Intents without a component are skipped, so alarms sent by action only cannot match.
			if (saved.getComponent() != null && saved.getComponent().getClassName().equals(target)) {
				return alarm;
			}
		}
		throw new AssertionError("not scheduled: " + target);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void serviceRemindsOfAProductExpiringWithinTenDaysOnly() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled(UploadPOIService.class.getName());
		assertEquals(com.garrofen.acscan.util.Constants.ELAPSED_TIME_DELAY, alarm.interval);
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(com.garrofen.acscan.util.Constants.POI_SERVICE_ACTION, start.getAction());
		// startCommand is given flags 0 and start id 1.
		UploadPOIService service = Robolectric.buildService(UploadPOIService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> !notifications().isEmpty());
		// The pause gives a second notification from the same pass time to appear, so the count of
		// 1 shows the 30-day product was not notified.
		Thread.sleep(500);
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("您的商品即将过期，请查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		android.app.PendingIntent milkTap = n.contentIntent;
		Intent tap = shadowOf(milkTap).getSavedIntent();
		assertEquals(ResultActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("AC0001000000000001", tap.getStringExtra("productInfoId"));
		// The tap intent marks the page as opened from a notification.
		assertTrue(tap.getBooleanExtra("isnotice", false));
		// The reminder is also stored as a message whose product text mentions the coming expiry.
		ArrayList<MessageInfoBase> messages = new MessageInfoDaoService(app).queryDateInfos();
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).productname.contains("即将过期"));

		// The timer's next reminder, two minutes on, is for another product: each opens its own product.
		for (com.garrofen.acscan.entity.Record r : new com.garrofen.acscan.db.ProduceRecordDaoService(app).queryDateInfos("")) {
			if (r.productid.equals("6901234567892")) {
				ReflectionHelpers.callInstanceMethod(service, "showNotification", ClassParameter.from(Context.class, service),
						ClassParameter.from(com.garrofen.acscan.entity.Record.class, r));
			}
		}
		assertEquals(2, notifications().size());
		assertEquals("6901234567892", shadowOf(notifications().get(1).contentIntent).getSavedIntent().getStringExtra("productInfoId"));
		// The first notification's PendingIntent must still name the first product after the
		// second is posted.
		assertEquals("AC0001000000000001", shadowOf(milkTap).getSavedIntent().getStringExtra("productInfoId"));
	}

	private void expiresSoon(String code) {
		// Sets the expiry 3 days ahead, 3 × 86,400,000 = 259,200,000 ms, with long arithmetic and
		// bound arguments.
		DbOpenhelper.getInstance(app).getWritableDatabase().execSQL("update expirationdate set EXPdate=? where productInfoId=?",
				new Object[] { System.currentTimeMillis() + 3 * 86400000L, code });
	}

	@Test
	public void alarmReceiverGivesTheSameReminder() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled(com.garrofen.acscan.BroadcastReceiver.AlarmReceiver.class.getName());
		// The broadcast alarm repeats at its own interval constant, separate from the service's.
		assertEquals(com.garrofen.acscan.util.Constants.BROADCAST_ELAPSED_TIME_DELAY, alarm.interval);
		// The saved intent is sent as a broadcast, and idle runs the receiver on the main looper.
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !notifications().isEmpty());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals("AC0001000000000001", tap.getStringExtra("productInfoId"));
	}

	@Test
	public void alarmSkipsAProductMissingFromTheUsersRows() throws Exception {
		// The first product's rows belong to a user who has since logged out.
		DbOpenhelper.getInstance(app).getWritableDatabase().execSQL("update record set localname='13800000009' where productInfoId='AC0001000000000001'");
		// Bringing the barcode product within 3 days makes it due, so the only notification must
		// be for it.
		expiresSoon("6901234567892");
		app.sendBroadcast(shadowOf(scheduled(com.garrofen.acscan.BroadcastReceiver.AlarmReceiver.class.getName()).operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !notifications().isEmpty());
		assertEquals("6901234567892", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("productInfoId"));
	}
}

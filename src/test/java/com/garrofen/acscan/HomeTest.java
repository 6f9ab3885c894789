/*
 * Robolectric tests of the start and home screens against the shared stub server. They cover
 * first-start routing, the version check's two update dialogs, the unread-message badge, the home
 * buttons and menu, and pressing back twice to leave. Each test begins with the Insinfo step
 * marked done and the session cleared, and tearDown restores the server's version entry so a
 * changed version does not leak into the next test.
 */
package com.garrofen.acscan;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garrofen.acscan.activity.BrowserNewZiXuanActivity;
import com.garrofen.acscan.activity.LawActivity;
import com.garrofen.acscan.activity.MainActivity;
import com.garrofen.acscan.activity.MessageActivity;
import com.garrofen.acscan.activity.RecordActivity;
import com.garrofen.acscan.activity.SettingActivity;
import com.garrofen.acscan.activity.SplashActivity;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.zxing.CaptureActivity;
import com.garrofen.acscan.zxing.PreferencesActivity;
import com.jauker.widget.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		// Stored so the screens treat the Insinfo step as done; StartTest, which does not set it,
		// reaches Insinfo from the splash.
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
	}

	@After
	public void tearDown() {
		// Restores the values the other tests assume: latest 1.7.0 above a minimum of 1.6.0.
		server.version().addProperty("latest", "1.7.0");
		server.version().addProperty("minver", "1.6.0");
	}

	@Test
	public void laterStartGoesStraightHomeAndDecliningTheTermsCloses() throws Exception {
		Activity law = Robolectric.buildActivity(LawActivity.class).setup().get();
		law.findViewById(R.id.cancelButton).performClick();
		assertTrue(law.isFinishing());
		// With the terms already accepted, the splash must go straight to the home screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_APP_PREF", 0).edit().putBoolean("UserConfirmed", true).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndLaterSnoozesIt() throws Exception {
		server.version().addProperty("latest", "1.8.0");
		// The installed version is the minimum: still supported.
		server.version().addProperty("minver", "1.7.0");
		// The update dialog follows a server call answered off the main thread, so the test waits
		// for it instead of checking at once.
		AppTestSupport.home();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题，提升扫描速度。", ((TextView) dialog.findViewById(R.id.update_message)).getText().toString());
		assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.noupdate).getVisibility());
		// Choosing later must store a positive value that the next home screen reads, so the
		// second start shows no dialog.
		dialog.findViewById(R.id.noupdate).performClick();
		assertTrue(AndroidsPrefs.getCancle(RuntimeEnvironment.getApplication(), 0) > 0);
		ShadowDialog.reset();
		AppTestSupport.home();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionBelowMinverForcesTheUpdateAndLeaves() throws Exception {
		server.version().addProperty("latest", "1.8.0");
		// The installed version now falls below the minimum, so the forced dialog appears; its
		// update button must open a VIEW intent and close home.
		server.version().addProperty("minver", "1.8.0");
		MainActivity home = AppTestSupport.home();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.update).performClick();
		assertEquals("android.intent.action.VIEW", shadowOf(home).getNextStartedActivity().getAction());
		assertTrue(home.isFinishing());
	}

	@Test
	public void badgeShowsTheUnreadCount() throws Exception {
		AndroidsPrefs.setlasttime(RuntimeEnvironment.getApplication(), "2026-12-01 00:00:00");
		// The message table is emptied so rows left by other tests cannot change the expected
		// count.
		com.garrofen.acscan.db.DbOpenhelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("delete from message");
		com.garrofen.acscan.db.MessageInfoBase unread = new com.garrofen.acscan.db.MessageInfoBase();
		unread.productid = "AC0001000000000001";
		new com.garrofen.acscan.db.MessageInfoDaoService(RuntimeEnvironment.getApplication()).insert(unread);
		final MainActivity home = AppTestSupport.home();
		// The badge field may still be null while the home screen loads, so the wait checks for
		// that before reading its text.
		waitFor(() -> ReflectionHelpers.getField(home, "badge") != null
				&& "3".equals(((BadgeView) ReflectionHelpers.getField(home, "badge")).getText().toString()));
	}

	@Test
	public void eachHomeButtonOpensItsScreen() throws Exception {
		MainActivity home = AppTestSupport.home();
		int[] buttons = { R.id.ascanbutton, R.id.record, R.id.news, R.id.message, R.id.setting };
		Class<?>[] screens = { CaptureActivity.class, RecordActivity.class, BrowserNewZiXuanActivity.class,
				MessageActivity.class, SettingActivity.class };
		// The two arrays pair by index: each button's click must start the screen at the same
		// position.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		// The menu is driven by direct calls rather than through a shown options menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(PreferencesActivity.class.getName(), next(home).getComponent().getClassName());
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_exit));
	}

	@Test
	public void backPressedTwiceLeaves() throws Exception {
		MainActivity home = AppTestSupport.home();
		// The first back press only arms the exit; the second, sent straight after it, must finish
		// the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}

/*
 * Exercises the profile, settings, about and feedback screens against the test server. Profile
 * fields are edited in InfoActivity, whose key extra picks the field. They are read back both from
 * a new MeActivity and, after another login, from preferences, which shows the server kept them.
 * Other tests check that the notice switch and chosen interests survive a rebuild, that the update
 * check has three outcomes driven by the server's version object, and that the server stores
 * feedback text as typed. tearDown sets latest back to 1.7.0, because the about test changes and
 * removes it.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static com.garrofen.acscan.activity.AccountTest.answer;
import static com.garrofen.acscan.activity.AccountTest.login;
import static com.garrofen.acscan.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.LoginStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	/**
	 * Lets tests change the version the server reports and read the stored favors and feedback.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
	}

	@After
	public void tearDown() {
		// Runs after each test, so even a failed about test does not leave a later test with a
		// changed or missing latest version.
		server.version().addProperty("latest", "1.7.0");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Key 0 edits the name, 1 the sex and 2 the email, as the profile test uses them.
	 */
	private static Activity edit(int key) {
		return Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("key", key)).setup().get();
	}

	@Test
	public void profileEditsAreStoredAndShownAgainThenLogout() throws Exception {
		login("13800000003", "123456");
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// afterlay shows once logged in; the logged-out settings test expects it to be GONE.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.afterlay).getVisibility());
		settings.findViewById(R.id.phonelay).performClick();
		// For a logged-in user, the phone row opens the profile, which shows the name, sex and
		// email held for the account.
		Activity me = AppTestSupport.open(next(settings));
		assertEquals("企业监管员", text(me, R.id.nameinfo));
		assertEquals("女", text(me, R.id.sexinfo));
		assertEquals("未绑定", text(me, R.id.emailinfo));
		me.findViewById(R.id.namelay).performClick();
		// The name row opens the editor with key 0.
		assertEquals(0, next(me).getIntExtra("key", -1));

		Activity name = edit(0);
		type(name, R.id.editview, "质量部老王");
		// Each editor saves and then returns to MeActivity; sex is chosen with the manlay row
		// instead of typed text.
		name.findViewById(R.id.commitsd).performClick();
		assertEquals(MeActivity.class.getName(), answer(name).getComponent().getClassName());
		Activity sex = edit(1);
		sex.findViewById(R.id.manlay).performClick();
		sex.findViewById(R.id.commitsd).performClick();
		answer(sex);
		Activity email = edit(2);
		type(email, R.id.editview, "wang@example.com");
		email.findViewById(R.id.commitsd).performClick();
		answer(email);

		// A fresh profile screen shows the new values, and a new login fills preferences with them
		// from the server.
		me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("质量部老王", text(me, R.id.nameinfo));
		assertEquals("男", text(me, R.id.sexinfo));
		assertEquals("wang@example.com", text(me, R.id.emailinfo));
		login("13800000003", "123456");
		assertEquals("质量部老王", AndroidsPrefs.getName(RuntimeEnvironment.getApplication(), ""));
		assertEquals("wang@example.com", AndroidsPrefs.getEmail(RuntimeEnvironment.getApplication(), ""));

		me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ShadowDialog.reset();
		// Logout needs the confirm dialog's positive button. After the looper idles, the login
		// flag is false and the token is an empty string.
		me.findViewById(R.id.lagout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(LoginStatus.islogin);
		assertEquals("", AndroidsPrefs.getToken(RuntimeEnvironment.getApplication(), ""));
	}

	@Test
	public void nicknameWithQuotesIsKeptForAUserWithNoGenderYet() throws Exception {
		login("13800000001", "123456");
		Activity name = edit(0);
		// A name with single and double quotes must come back unchanged after a new login, on an
		// account with no gender set.
		type(name, R.id.editview, "王's \"小店\"");
		name.findViewById(R.id.commitsd).performClick();
		assertEquals(MeActivity.class.getName(), answer(name).getComponent().getClassName());
		login("13800000001", "123456");
		assertEquals("王's \"小店\"", AndroidsPrefs.getName(RuntimeEnvironment.getApplication(), ""));
		name = edit(0);
		// Sets the name back to the one AccountTest expects for this account after login.
		type(name, R.id.editview, "用户1001");
		name.findViewById(R.id.commitsd).performClick();
		answer(name);
	}

	@Test
	public void noticeSwitchAndInterestsAreKept() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Logged out, afterlay is GONE.
		assertEquals(View.GONE, settings.findViewById(R.id.afterlay).getVisibility());
		CheckBox notice = settings.findViewById(R.id.ischeck);
		// Flips the switch from whatever state it starts in. A newly built settings screen must
		// then show the same state, which shows the choice was stored.
		notice.setChecked(!notice.isChecked());
		boolean chosen = notice.isChecked();
		assertEquals(chosen, ((CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ischeck)).isChecked());

		// An empty interest string makes the noloveuser prompt show.
		AndroidsPrefs.setUserLove(RuntimeEnvironment.getApplication(), "");
		org.robolectric.android.controller.ActivityController<SettingActivity> shown = Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals(View.VISIBLE, shown.get().findViewById(R.id.noloveuser).getVisibility());
		shown.get().findViewById(R.id.noloveuser).performClick();
		Activity love = AppTestSupport.open(next(shown.get()));
		love.findViewById(R.id.submit).performClick();
		// Submitting with nothing ticked is refused with a toast.
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		((CheckBox) love.findViewById(R.id.image2)).setChecked(true);
		((CheckBox) love.findViewById(R.id.image5)).setChecked(true);
		((CheckBox) love.findViewById(R.id.image6)).setChecked(true);
		((CheckBox) love.findViewById(R.id.image7)).setChecked(true);
		love.findViewById(R.id.submit).performClick();
		waitFor(love::isFinishing);
		// Four boxes are ticked. Once the screen finishes, the favors stored for this device's
		// uuid must contain 食品.
		assertTrue(server.favors(Constants.uuid).contains("食品"));
		// pause().resume() reruns the resume path on the same screen so it reads the stored
		// interests again: the prompt hides, and text1, text2 and text4 show three of the chosen
		// categories.
		shown.pause().resume();
		assertEquals(View.GONE, shown.get().findViewById(R.id.noloveuser).getVisibility());
		assertEquals("食品", text(shown.get(), R.id.text1));
		assertEquals("家电", text(shown.get(), R.id.text2));
		assertEquals("保健", text(shown.get(), R.id.text4));
	}

	@Test
	public void aboutChecksForUpdatesAndOpensItsPages() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The shown version matches the server's latest of 1.7.0, so the check reports that the
		// app is up to date.
		assertTrue(text(about, R.id.versioninfo).contains("1.7.0"));
		about.findViewById(R.id.checkupdate).performClick();
		waitFor(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With latest raised to 1.8.0, the check shows the update dialog, and a newly built about
		// screen shows mypoint.
		server.version().addProperty("latest", "1.8.0");
		about.findViewById(R.id.checkupdate).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.mypoint).getVisibility());
		// The reset drops the update dialog so it cannot satisfy the next wait. With latest
		// removed, the check fails and says so in an AlertDialog.
		ShadowDialog.reset();
		server.version().remove("latest");
		about.findViewById(R.id.checkupdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "检查新版本失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// howuser opens HowActivity, and serr opens a terms screen with okButton hidden.
		about.findViewById(R.id.howuser).performClick();
		assertEquals(HowActivity.class.getName(), next(about).getComponent().getClassName());
		about.findViewById(R.id.serr).performClick();
		Activity terms = AppTestSupport.open(next(about));
		assertEquals(View.GONE, terms.findViewById(R.id.okButton).getVisibility());
		// The qqmessage dialog's copy button puts the number on the clipboard.
		about.findViewById(R.id.qqmessage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		Activity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// Empty feedback is refused with a toast.
		suggest.findViewById(R.id.commit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Text with a quote, an ampersand and a percent sign must reach the server as typed; the
		// res field of the last feedback entry is compared.
		type(suggest, R.id.suggest, "扫描很快，希望增加'夜间模式' & 100%好评");
		suggest.findViewById(R.id.commit).performClick();
		waitFor(suggest::isFinishing);
		assertEquals("扫描很快，希望增加'夜间模式' & 100%好评",
				server.feedback().get(server.feedback().size() - 1).get("res").getAsString());
	}
}

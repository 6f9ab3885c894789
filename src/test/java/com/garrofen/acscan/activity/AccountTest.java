/*
 * Drives the account screens under Robolectric against the test server: login with empty, wrong
 * and right input, sign-up with a texted code, the qqlogin and weibologin buttons, and password
 * reset and change. The static helpers type, answer, dialogMessage and login are also used by
 * other test classes in this package. Each test builds fresh activities with setup(), types into
 * EditTexts, clicks, and then asserts on the started Intent, the latest dialog's message or the
 * stored preferences. The server keeps account changes from one step to the next, so a password
 * changed in one step is the one the next login must use.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.MD5;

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
public class AccountTest {
	/**
	 * Handle from AppTestSupport.server(); sign-up and reset read the code the server sent through
	 * smsCode, which is how they get a valid code.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		// Runs before any screen is built, so every activity starts with the same isinfo value in
		// the application's preferences.
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
	}

	/**
	 * Replaces the whole text of the view with this id; if that view is not an EditText the cast
	 * throws.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the screen to start another, or for a dialog or toast; returns the started screen or null. */
	static Intent answer(final Activity a) throws InterruptedException {
		// One-slot array so the lambda can hand back the Intent it pulled. Robolectric's
		// getNextStartedActivity removes the Intent from its queue, so the Intent must be kept
		// from the call that returned it.
		final Intent[] started = new Intent[1];
		// Stops on the first of three events: a started screen, a dialog that is not a
		// ProgressDialog, or the screen finishing. The ProgressDialog check keeps the busy spinner
		// shown during a request from ending the wait early. Because && binds tighter than ||,
		// that check applies only to the dialog branch.
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || a.isFinishing());
		// Null when the wait ended on a dialog or on the screen finishing, which is how callers
		// tell an error dialog from a navigation.
		return started[0];
	}

	static String dialogMessage() {
		// Throws if no dialog has been shown yet or the latest one is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Logs in from the login screen; returns the screen it opens. */
	public static Intent login(String phone, String password) throws Exception {
		// A dialog left over from an earlier step would satisfy answer at once, and login would
		// then return null before its own request finished.
		ShadowDialog.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_edit, phone);
		type(login, R.id.passwd_edit, password);
		login.findViewById(R.id.login_login_btn).performClick();
		return answer(login);
	}

	@Test
	public void loginKeepsTheSessionAndRefusesWrongOrEmptyInput() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no session, the phone row in settings leads to the login screen.
		settings.findViewById(R.id.phonelay).performClick();
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());

		LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty user name is refused with a toast, so the test waits on the toast text rather
		// than on a dialog.
		type(empty, R.id.login_user_edit, "");
		empty.findViewById(R.id.login_login_btn).performClick();
		waitFor(() -> "请输入用户名".equals(ShadowToast.getTextOfLatestToast()));

		// A wrong password starts no screen: answer returns null, and the error shows in an
		// AlertDialog.
		assertEquals(null, login("13800000001", "654321"));
		assertEquals("用户名或密码错误", dialogMessage());

		// The right password opens the main screen and must leave the login flag set, a non-empty
		// token and the account's nickname in preferences.
		Intent home = login("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(LoginStatus.islogin);
		assertTrue(AndroidsPrefs.getToken(RuntimeEnvironment.getApplication(), "").length() > 0);
		assertEquals("用户1001", AndroidsPrefs.getName(RuntimeEnvironment.getApplication(), ""));
		// A settings screen built after login shows the logged-in phone number in phoneinfo.
		Activity settingsAfter = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) settingsAfter.findViewById(R.id.phoneinfo)).getText().toString());
	}

	@Test
	public void signUpWithTheSmsCodeLogsIn() throws Exception {
		RegeditActivity reg = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		type(reg, R.id.login_user_edit, "13800000001");
		// Requesting a code for a number that is already registered is refused with a dialog,
		// before any code is sent.
		reg.findViewById(R.id.yanzhem).performClick();
		answer(reg);
		assertEquals("该手机号码已注册!", dialogMessage());

		// Clears the dialog and builds a new screen, so the next answer is not satisfied by the
		// previous error dialog.
		ShadowDialog.reset();
		reg = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		type(reg, R.id.login_user_edit, "13911110001");
		reg.findViewById(R.id.yanzhem).performClick();
		final RegeditActivity r = reg;
		// Waits until the server has recorded a code and the screen has disabled the code button.
		waitFor(() -> server.smsCode("13911110001") != null && !r.findViewById(R.id.yanzhem).isEnabled());
		type(reg, R.id.passwd_edit, "abcdef");
		// Picks a code that must differ from the one sent: if the sent code is 000000 it types
		// 111111, otherwise 000000.
		type(reg, R.id.vercode, "000000".equals(server.smsCode("13911110001")) ? "111111" : "000000");
		reg.findViewById(R.id.login_login_btn).performClick();
		answer(reg);
		assertEquals("验证码输入有误", dialogMessage());

		ShadowDialog.reset();
		// Same screen, with the dialog cleared and the real code typed; sign-up must open the main
		// screen, and the new password must then work for a fresh login.
		type(reg, R.id.vercode, server.smsCode("13911110001"));
		reg.findViewById(R.id.login_login_btn).performClick();
		assertEquals(MainActivity.class.getName(), answer(reg).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), login("13911110001", "abcdef").getComponent().getClassName());
	}

	@Test
	public void qqLoginRegistersANewAccountThenLogsStraightIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqlogin).performClick();
		Intent third = answer(login);
		// For an account not yet linked, qqlogin leads to ThereRegeditActivity. Its Intent is
		// passed to buildActivity so that screen gets the extras it was started with.
		assertEquals(ThereRegeditActivity.class.getName(), third.getComponent().getClassName());
		ThereRegeditActivity reg = Robolectric.buildActivity(ThereRegeditActivity.class, third).setup().get();
		type(reg, R.id.login_user_edit, "13911110002");
		reg.findViewById(R.id.yanzhem).performClick();
		waitFor(() -> server.smsCode("13911110002") != null);
		type(reg, R.id.vercode, server.smsCode("13911110002"));
		reg.findViewById(R.id.login_login_btn).performClick();
		assertEquals(MainActivity.class.getName(), answer(reg).getComponent().getClassName());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A second tap on the same button now logs straight in, and the stored user name is the
		// number bound during registration.
		login.findViewById(R.id.qqlogin).performClick();
		assertEquals(MainActivity.class.getName(), answer(login).getComponent().getClassName());
		assertEquals("13911110002", AndroidsPrefs.getUsername(RuntimeEnvironment.getApplication(), ""));
	}

	@Test
	public void weiboLoginOfANewAccountGoesToRegistration() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weibologin).performClick();
		Intent third = answer(login);
		assertEquals(ThereRegeditActivity.class.getName(), third.getComponent().getClassName());
		// The logtype extra tells which button was used; weibologin sends 1, and -1 would mean the
		// extra is missing.
		assertEquals(1, third.getIntExtra("logtype", -1));
	}

	@Test
	public void forgottenPasswordIsResetWithACodeAndChangedWhenLoggedIn() throws Exception {
		ThirdPasswordActivity reset = Robolectric.buildActivity(ThirdPasswordActivity.class).setup().get();
		// Reset by SMS code returns to the login screen, and the new password then logs in.
		type(reset, R.id.mobile, "13800000001");
		reset.findViewById(R.id.yanzhem).performClick();
		waitFor(() -> server.smsCode("13800000001") != null);
		type(reset, R.id.vercode, server.smsCode("13800000001"));
		type(reset, R.id.password, "222222");
		type(reset, R.id.mewpassword_again, "222222");
		reset.findViewById(R.id.login_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), answer(reset).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), login("13800000001", "222222").getComponent().getClassName());

		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// A wrong old password keeps the change screen open: no screen starts, and the dialog
		// message contains the expected text.
		type(change, R.id.oldpassword, "999999");
		type(change, R.id.password, "123456");
		type(change, R.id.mewpassword_again, "123456");
		change.findViewById(R.id.login_login_btn).performClick();
		assertEquals(null, answer(change));
		assertTrue(dialogMessage().contains("原密码错误"));
		ShadowDialog.reset();
		// The new and repeat fields keep their typed values from the first try, so only the old
		// password is retyped.
		type(change, R.id.oldpassword, "222222");
		change.findViewById(R.id.login_login_btn).performClick();
		assertEquals(MeActivity.class.getName(), answer(change).getComponent().getClassName());
		// Logging in with 123456 confirms the change and leaves the account on the password the
		// other tests use for it.
		assertEquals(MainActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
	}
}

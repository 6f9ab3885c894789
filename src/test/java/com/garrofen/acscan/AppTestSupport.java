package com.garrofen.acscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.LoginStatus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/**
 * What the tests share: one stand-in server for the run (the app copies its address into static
 * fields once), and following the screens that an activity starts.
 */
public final class AppTestSupport {
	private static AppServer server;

	private AppTestSupport() {
	}

	/** Starts the server once and points the app at it; clears the session left by another test. */
	public static synchronized AppServer server() throws Exception {
		if (server == null) {
			server = new AppServer(0, "stubs/server/data.json");
			Constants.URL = server.start();
		}
		LoginStatus.initUnLogin();
		return server;
	}

	/** Runs the main looper, its clock 20 ms on each turn, until the condition holds, letting the app's threads answer; at most 20 s. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The next screen the activity started, or null. */
	public static Intent next(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The home screen, once its welcome call has answered (its buttons wait for it). */
	public static com.garrofen.acscan.activity.MainActivity home() throws InterruptedException {
		final com.garrofen.acscan.activity.MainActivity home = Robolectric
				.buildActivity(com.garrofen.acscan.activity.MainActivity.class).setup().get();
		waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean> getField(home, "iscontain"));
		return home;
	}

	/** Builds and shows the screen an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}

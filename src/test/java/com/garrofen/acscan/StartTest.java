/*
 * Walks a first start from the splash through the Insinfo and terms screens to home. Each screen
 * is built from the intent its predecessor started, and its name is printed. Without the Insinfo
 * flag that HomeTest sets, the splash routes to Insinfo.
 */
package com.garrofen.acscan;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrofen.acscan.activity.Insinfo;
import com.garrofen.acscan.activity.LawActivity;
import com.garrofen.acscan.activity.MainActivity;
import com.garrofen.acscan.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	/**
	 * Checks that the intent targets the expected screen before building it, so a wrong turn fails
	 * at that step.
	 */
	private static Activity reach(Intent intent, Class<?> screen) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		System.out.println("screen: " + screen.getSimpleName());
		return open(intent);
	}

	/** The app as Android starts it, printing each screen it reaches (the README's run command). */
	@Test
	public void firstRunPassesInsinfoAndTermsToHome() throws Exception {
		System.out.println("screen: SplashActivity");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity insinfo = reach(next(splash), Insinfo.class);
		insinfo.findViewById(R.id.insinfo_start).performClick();
		Activity law = reach(next(insinfo), LawActivity.class);
		// On this path the accept button is shown, and pressing it must lead to the home screen.
		assertEquals(View.VISIBLE, law.findViewById(R.id.okButton).getVisibility());
		law.findViewById(R.id.okButton).performClick();
		reach(next(law), MainActivity.class);
	}
}

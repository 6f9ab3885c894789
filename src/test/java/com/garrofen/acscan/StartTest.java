package com.garrofen.acscan;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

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

	@Test
	public void firstRunPassesInsinfoAndTermsToHome() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = next(splash);
		assertEquals(Insinfo.class.getName(), intent.getComponent().getClassName());
		Activity insinfo = open(intent);
		insinfo.findViewById(R.id.insinfo_start).performClick();
		intent = next(insinfo);
		assertEquals(LawActivity.class.getName(), intent.getComponent().getClassName());
		Activity law = open(intent);
		law.findViewById(R.id.okButton).performClick();
		intent = next(law);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);
	}
}

/*
 * Checks the NFC path of the scanner screen. Tags written through the app's nfcProduct writer read
 * the same id back for two tag types, and a discovered-tag intent delivered to the scanner opens
 * the result page with that id and its product. Leaving the scanner before focus or while a tag is
 * being verified must leave no dialog afterwards, and the scanner and camera screens switch to
 * each other. setUp reports the NFC feature and an enabled default adapter, so the scanner finds a
 * working reader.
 */
package com.garrofen.acscan.nfc;

import static com.garrofen.acscan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.bramerio.nfc.nfcProduct;
import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.NFCScanAcitivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.nfc.StandInTag;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
	/**
	 * 28 hex characters, which provision turns into the 14-byte id written to tags.
	 */
	private static final String ID = "04A1B2C3D4E5F60718293A4B5C6D";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	private static Intent discovered(Tag tag) {
		// The discovered-tag action with the tag attached, as the platform dispatches it.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	/** Provisions a tag with the product id through the app's own writer; returns what it read back. */
	private static String provision(Tag tag, ActivityController<NFCScanAcitivity> scanner) {
		nfcProduct writer = new nfcProduct(scanner.get());
		byte[] id = new byte[14];
		// Each pair of hex characters is parsed base 16 and cast to a byte, so a pair "FF" gives
		// 255, stored as -1.
		for (int i = 0; i < 14; i++) {
			id[i] = (byte) Integer.parseInt(ID.substring(i * 2, i * 2 + 2), 16);
		}
		writer.setTagIdBuf(id);
		// writeTagIdInfo writes the id to the tag in the intent and returns what it then reads
		// back, which the tests compare with ID.
		return writer.writeTagIdInfo(discovered(tag));
	}

	@Test
	public void writtenTagsReadBackTheSameId() {
		ActivityController<NFCScanAcitivity> scanner = Robolectric.buildActivity(NFCScanAcitivity.class).setup();
		// A tag of each type must return the same id.
		assertEquals(ID, provision(StandInTag.ntag213(new byte[] { 4, 1, 2, 3, 4, 5, 6 }), scanner));
		assertEquals(ID, provision(StandInTag.mifareClassic1k(new byte[] { 1, 2, 3, 4 }), scanner));
	}

	@Test
	public void tagReadOpensItsResultPage() throws Exception {
		final ActivityController<NFCScanAcitivity> scanner = Robolectric.buildActivity(NFCScanAcitivity.class).setup();
		scanner.get().onWindowFocusChanged(true);
		// Screen off and on: the reader is turned on again once the window has focus.
		IntentFilter[] before = shadowOf(NfcAdapter.getDefaultAdapter(scanner.get())).getFilters();
		scanner.pause().resume().get().onWindowFocusChanged(true);
		assertNotSame(before, shadowOf(NfcAdapter.getDefaultAdapter(scanner.get())).getFilters());
		Tag tag = StandInTag.ntag213(new byte[] { 4, 9, 8, 7, 6, 5, 4 });
		// The tag is written first, so reading it yields the id whose product the result intent
		// carries.
		provision(tag, scanner);
		scanner.newIntent(discovered(tag));
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(scanner.get()).getNextStartedActivity()) != null);
		assertEquals(ResultActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(ID, started[0].getStringExtra("productInfoId"));
		assertEquals("有机米粉 250g", ((ProductInfo) started[0].getSerializableExtra("productInfo")).getProductname());
	}

	@Test
	public void leavingBeforeFocusOrWhileATagIsVerifiedShowsNothingAfterwards() throws Exception {
		// This first scanner goes from setup to destroy without ever getting window focus.
		Robolectric.buildActivity(NFCScanAcitivity.class).setup().pause().stop().destroy();
		ActivityController<NFCScanAcitivity> scanner = Robolectric.buildActivity(NFCScanAcitivity.class).setup();
		scanner.get().onWindowFocusChanged(true);
		Tag tag = StandInTag.ntag213(new byte[] { 4, 3, 3, 3, 3, 3, 3 });
		nfcProduct writer = new nfcProduct(scanner.get());
		writer.setTagIdBuf(new byte[14]);
		writer.writeTagIdInfo(discovered(tag));
		scanner.newIntent(discovered(tag));
		final NFCScanAcitivity reading = scanner.get();
		// The private verification thread is set once the tag read starts; the test waits for it
		// before destroying the scanner.
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(reading, "thread") != null);
		Thread verifying = org.robolectric.util.ReflectionHelpers.getField(reading, "thread");
		scanner.pause().stop().destroy();
		// Joining the thread guarantees verification finished after destroy, and idling five
		// seconds runs any main-looper work it posted, including delayed work.
		verifying.join();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// No setUp reset here, so null means no dialog was shown anywhere in the test.
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void scannerAndTagReaderSwitchToEachOther() {
		NFCScanAcitivity scanner = Robolectric.buildActivity(NFCScanAcitivity.class).setup().get();
		// This button on the NFC scanner opens the camera capture screen, and capture_nfc on that
		// screen opens the NFC scanner.
		scanner.findViewById(R.id.busstonsd).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.capture_nfc).performClick();
		assertEquals(NFCScanAcitivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
	}
}

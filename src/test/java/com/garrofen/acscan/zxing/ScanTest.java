/*
 * Robolectric tests that drive a scan end to end: the home screen's scan button opens
 * CaptureActivity, a drawn frame is fed to its camera, the decoded text opens VerifyActivity, and
 * that screen either starts the result screen or shows a failure dialog. The helpers chain in
 * order: verify takes the intent that scan returns.
 */
package com.garrofen.acscan.zxing;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.MainActivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.activity.VerifyActivity;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.ProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import android.app.AlertDialog;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	/** Shows a code to the scanner opened from the home screen; returns the verify screen it opens. */
	public static Intent scan(String text, BarcodeFormat format) throws Exception {
		return scan(text, format, false);
	}

	/** As above; turned: the code held across the upright screen, a quarter turn in the sensor's frame. */
	static Intent scan(String text, BarcodeFormat format, boolean turned) throws Exception {
		// Stored before the home screen is built, so it is in place when MainActivity starts.
		AndroidsPrefs.setIsinfo(org.robolectric.RuntimeEnvironment.getApplication(), 1);
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ascanbutton).performClick();
		Intent intent = next(home);
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The shadow of CaptureActivity's private camera must record a 90-degree display
		// orientation.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		int w = 320, h = 240;
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		// QR codes are drawn 200 by 200, and one-dimensional codes 200 wide by 100 tall.
		BitMatrix m = new MultiFormatWriter().encode(text, format, 200, format == BarcodeFormat.QR_CODE ? 200 : 100);
		// YUV 4:2:0 size: 320*240 = 76800 luminance bytes, then 38400 chroma bytes left at zero;
		// only the luminance plane is drawn.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Turned swaps the sizes: a 200x100 EAN-13 matrix takes 100 columns and 200 rows
				// of the frame.
				int mw = turned ? m.getHeight() : m.getWidth(), mh = turned ? m.getWidth() : m.getHeight();
				// Centers the code; for that turned barcode the offsets are (320-100)/2 = 110 and
				// (240-200)/2 = 20.
				int mx = x - (w - mw) / 2, my = y - (h - mh) / 2;
				// Turned reads matrix column my, row mw-1-mx: with mw 100, frame column 0 shows
				// matrix row 99, a quarter turn; pixels outside the code stay white.
				boolean black = mx >= 0 && my >= 0 && mx < mw && my < mh && (turned ? m.get(my, mw - 1 - mx) : m.get(mx, my));
				frame[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		// Delivers the frame as if from the camera; decoding it must start VerifyActivity with the
		// text as productInfoId.
		shadowOf(camera).invokePreviewCallback(frame);
		intent = next(capture);
		assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(text, intent.getStringExtra("productInfoId"));
		return intent;
	}

	/** Lets the verify screen ask the server; returns the screen it opens next. */
	public static Intent verify(Intent verifyIntent) throws Exception {
		ActivityController<VerifyActivity> c = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup();
		c.get().onWindowFocusChanged(true);
		final Activity verify = c.get();
		final Intent[] started = new Intent[1];
		// The one-slot array lets the lambda keep the intent whose start ended the wait; when a
		// dialog ends it instead, the slot stays null and null is returned.
		waitFor(() -> (started[0] = shadowOf(verify).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
		return started[0];
	}

	@Test
	public void qrScanOpensTheResultPageAndCountsQueries() throws Exception {
		Intent result = verify(scan("AC0001000000000001", BarcodeFormat.QR_CODE));
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		int first = Integer.parseInt(((ProductInfo) result.getSerializableExtra("productInfo")).getCount());
		// The default true makes a missing extra fail; the result screen's key is isbarcode, the
		// verify screen's isBarcode.
		assertFalse(result.getBooleanExtra("isbarcode", true));
		com.garrofen.acscan.activity.ResultPageTest.open(result);
		Intent again = verify(scan("AC0001000000000001", BarcodeFormat.QR_CODE));
		assertEquals(first + 1, Integer.parseInt(((ProductInfo) again.getSerializableExtra("productInfo")).getCount()));
	}

	@Test
	public void barcodeScanGoesThroughTheBarcodeLookup() throws Exception {
		// Turned, so the rotated drawing path is exercised.
		Intent verify = scan("6901234567892", BarcodeFormat.EAN_13, true);
		assertTrue(verify.getBooleanExtra("isBarcode", false));
		Intent result = verify(verify);
		assertTrue(result.getBooleanExtra("isbarcode", false));
		assertEquals("有机米粉 250g", ((ProductInfo) result.getSerializableExtra("productInfo")).getProductname());
		com.garrofen.acscan.activity.ResultPageTest.open(result);
	}

	@Test
	public void unknownCodeShowsTheFailureDialog() throws Exception {
		Intent result = verify(scan("AC9999000000000009", BarcodeFormat.QR_CODE));
		// Null means a dialog, not a new screen, ended the wait.
		assertEquals(null, result);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Either the title or the message may carry the failure text.
		assertTrue(shadowOf(dialog).getTitle().toString().contains("获取防伪信息失败")
				|| ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("获取防伪信息失败"));
	}
}

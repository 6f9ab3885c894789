/*
 * Opens the camera while the screen is resumed, shows its preview on a SurfaceView, and tries to
 * decode every preview frame with a reader limited to QR, Code 128 and the four retail formats.
 * Preview starts only when both the camera (from onResume) and the surface (from surfaceCreated)
 * exist, whichever comes second. The first frame that decodes sets a flag so later frames are
 * ignored, vibrates if the setting allows, and opens VerifyActivity with the code's text and
 * whether it was a retail barcode.
 */
package com.garrofen.acscan.zxing;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.NFCScanAcitivity;
import com.garrofen.acscan.activity.VerifyActivity;
import com.garrofen.acscan.exception.CrashApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The scanner: shows the camera's preview and decodes each frame; a QR code or a product barcode
 * goes on to VerifyActivity. Its NFC button switches to NFCScanAcitivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** The retail barcodes, which the server looks up as barcodes. */
	private static final EnumSet<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.EAN_13,
			BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);

	private Camera camera;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set by the first decoded frame so frames queued after it are dropped; cleared on each
	 * resume, when a new camera is opened.
	 */
	private boolean handled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		EnumSet<BarcodeFormat> formats = EnumSet.copyOf(PRODUCT_FORMATS);
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.CODE_128);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.capture_nfc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CaptureActivity.this, NFCScanAcitivity.class));
				finish();
			}
		});
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CaptureActivity");
		MobclickAgent.onResume(this);
		// The product page fades the shared title-bar colour; this screen's bar is opaque.
		findViewById(R.id.login_top_layout).getBackground().setAlpha(255);
		handled = false;
		// Opens the first back-facing camera; onPause releases it.
		camera = Camera.open();
		// The screen is held upright; the sensor lies a quarter turn from it.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// If the surface survived the pause, preview starts here; otherwise surfaceCreated starts
		// it once the surface exists.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CaptureActivity");
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is removed before stopping, so no frame is delivered to a camera that
			// is about to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/**
	 * Decodes one NV21 frame as the sensor gives it, then turned a quarter, as a code held across
	 * the upright screen lies; the first code found starts the check.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the first width×height bytes, the Y plane of NV21, are read as luminance; the
		// chroma that follows is ignored.
		Result result = decode(data, size.width, size.height);
		if (result == null) {
			// Rotates the luminance plane a quarter turn clockwise: pixel (x, y) of a W×H frame
			// lands at row x, column H-1-y of an H-wide image. In a 4×2 frame, pixel (0,0) goes to
			// index 1 and pixel (3,1) to index 6.
			byte[] turned = new byte[size.width * size.height];
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					turned[x * size.height + size.height - 1 - y] = data[y * size.width + x];
				}
			}
			result = decode(turned, size.height, size.width);
		}
		if (result == null) {
			return;
		}
		handled = true;
		// Vibration is on when the preference was never stored.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferencesActivity.KEY_VIBRATE, true)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
		Intent intent = new Intent(this, VerifyActivity.class);
		intent.putExtra("productInfoId", result.getText());
		intent.putExtra("isNFC", false);
		// QR and Code 128 results give false here.
		intent.putExtra("isBarcode", PRODUCT_FORMATS.contains(result.getBarcodeFormat()));
		startActivity(intent);
		finish();
	}

	/** The code in a frame's luminance, or null. */
	private Result decode(byte[] luminance, int width, int height) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs whether or not a code was found, so each frame's decode starts fresh
			// while the hints set in onCreate stay in place.
			reader.reset();
		}
	}
}

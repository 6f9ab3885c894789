/*
 * onCreate reads the product from the intent and fills the list with the product row followed by
 * one TitleBar per info group. It also binds ServiceLocationGPS, whose connection hands over the
 * product id and the barcode flag and starts locating. Adding a photo goes from the picker, to a
 * copy in the cache directory, to a crop (when some app handles it), to addPhoto, which records
 * the file and shows a thumbnail. Submitting builds the form from the login state, the product and
 * the service's position, and hands it with all gathered photo files to UploadUtilsAsync. The
 * binding is released in onDestroy.
 */
package com.garrofen.acscan.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrofen.acscan.R;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.service.ServiceLocationGPS;
import com.garrofen.acscan.upload.UploadUtilsAsync;
import com.garrofen.acscan.util.AppConstant;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.ListViewAdapterUpload;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.TitleBar;
import com.garrofen.acscan.util.ExInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * The supervisor's follow-up of a scanned product: it shows the product, takes a comment, photos
 * (picked, then cropped) and the position from ServiceLocationGPS, and uploads them all.
 */
public class UploadActivity extends Activity implements View.OnClickListener {

	/** Where the follow-up goes; named like the server's other patrol calls. */
	public static final String UPLOAD_ACTION = "/addpatrollogapi.action";

	private ProductInfo productInfo;
	private String productInfoId;
	private boolean isbar;
	private ServiceLocationGPS locationService;
	/**
	 * Photos in the order they were added, kept for the screen's life and sent in full with each
	 * submit.
	 */
	private final ArrayList<File> files = new ArrayList<File>();
	/**
	 * The file handed to the crop app. Its result is read back from the same path because the crop
	 * is told to write its output over its input.
	 */
	private File cropping;
	private EditText comment;
	private TextView positionView;
	private LinearLayout photos;

	/**
	 * locationService is set only once the binding completes; until then upload() sends empty
	 * position fields.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			locationService = ((ServiceLocationGPS.ServiceBinder) binder).getService();
			// The product id and barcode flag are set before startLocation, so the service has
			// them when it begins.
			locationService.setOto(productInfoId);
			locationService.setIsbar(isbar);
			locationService.startLocation();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		productInfoId = getIntent().getStringExtra("productInfoId");
		productInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");
		// Missing extras give a null productInfoId and isbar false. productInfo must be present,
		// since the list and the form read it directly.
		isbar = getIntent().getBooleanExtra("isbarcode", false);

		ListViewAdapterUpload adapter = new ListViewAdapterUpload(this);
		ArrayList<Object> rows = new ArrayList<Object>();
		rows.add(productInfo);
		// Each group's entries are copied into new ExInfo rows under one TitleBar. For example,
		// two groups give three list entries: the product, then one bar per group.
		for (ProductInfoItem group : productInfo.ProductInfo) {
			TitleBar bar = new TitleBar();
			bar.text = group.text;
			for (int i = 0; i < group.data.size(); i++) {
				ExInfo row = new ExInfo();
				row.key = group.data.get(i).key;
				row.text = group.data.get(i).text;
				row.value = group.data.get(i).value;
				bar.data.add(row);
			}
			rows.add(bar);
		}
		adapter.setList(rows);
		((ListView) findViewById(R.id.uploadlist)).setAdapter(adapter);

		comment = (EditText) findViewById(R.id.uploadcomment);
		positionView = (TextView) findViewById(R.id.uploadposition);
		photos = (LinearLayout) findViewById(R.id.uploadphotos);
		((TextView) findViewById(R.id.title)).setText("后续监管");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.addphoto).setOnClickListener(this);
		findViewById(R.id.uploadsubmit).setOnClickListener(this);
		bindService(new Intent(this, ServiceLocationGPS.class), connection, Context.BIND_AUTO_CREATE);
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addphoto:
			// Before KitKat the generic content picker is used, and from KitKat on the document
			// picker. The request code records which one, but both are handled the same way on
			// return.
			Intent pick = new Intent(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.setType("image/*");
			startActivityForResult(pick, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? AppConstant.KITKAT_LESS : AppConstant.KITKAT_ABOVE);
			break;
		case R.id.uploadsubmit:
			upload();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if ((requestCode == AppConstant.KITKAT_LESS || requestCode == AppConstant.KITKAT_ABOVE) && data != null) {
			// The picked content is copied to a cache file named by the current time in ms, so the
			// crop app gets a file Uri and successive picks get separate files.
			File picked = new File(getCacheDir(), "patrol" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(picked);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(Uri.fromFile(picked), "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("output", Uri.fromFile(picked));
			cropping = picked;
			// When no app answers the crop action, the uncropped copy is added directly.
			if (crop.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(crop, AppConstant.INTENT_CROP);
			} else {
				addPhoto(picked);
			}
		} else if (requestCode == AppConstant.INTENT_CROP && cropping != null) {
			addPhoto(cropping);
		}
	}

	private void addPhoto(File file) {
		files.add(file);
		ImageView thumb = new ImageView(this);
		BitmapFactory.Options small = new BitmapFactory.Options();
		// Decodes at a quarter of each side (1/16 of the pixels), since the thumbnail only fills a
		// 64 dp square.
		small.inSampleSize = 4;
		thumb.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), small));
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		// Inserted before the row's last child, so that child stays at the end and the thumbnails
		// keep the order they were added in.
		photos.addView(thumb, photos.getChildCount() - 1, new LinearLayout.LayoutParams(size, size));
	}

	private static String text(Object value) {
		// Turns null into an empty string so every form field gets a value; numbers become their
		// decimal text.
		return value == null ? "" : String.valueOf(value);
	}

	private void upload() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("role", text(LoginStatus.roleid));
		map.put("commet", comment.getText().toString());
		map.put("ccode", text(productInfoId));
		map.put("userid", text(LoginStatus.userid));
		map.put("username", text(LoginStatus.username));
		// Without a bound service the longitude, latitude and position fields are sent empty.
		map.put("longitude", locationService == null ? "" : text(locationService.getLongitude()));
		map.put("latitude", locationService == null ? "" : text(locationService.getLatitude()));
		map.put("position", locationService == null ? "" : text(locationService.getPosition()));
		map.put("provienceid", text(productInfo.provienceid));
		map.put("authid", text(productInfo.authid));
		map.put("vendorid", text(productInfo.vendorid));
		map.put("typeid", text(productInfo.typeid));
		map.put("productid", text(productInfo.productid));
		// These values are taken from ProductInfo's getters as they are, without passing through
		// text().
		map.put("productname", productInfo.getProductname());
		map.put("labelproof", productInfo.getImageUrl());
		map.put("multilabelproof", productInfo.getMproff());
		map.put("statusdesc", productInfo.getstatusdesc());
		map.put("count", productInfo.getCount());
		map.put("orgname", text(productInfo.orgname));
		map.put("tagposition", text(productInfo.tagposition));
		map.put("inspectid", text(productInfo.inspectid));
		map.put("inspectcode", text(productInfo.inspectcode));
		map.put("mcode", text(productInfo.mcode));
		// The position that is sent is also shown on screen.
		positionView.setText(map.get("position"));
		if (locationService != null) {
			// The service gets its own uploadLocation call besides the form upload.
			locationService.uploadLocation();
		}
		// Sent to Constants.URL plus UPLOAD_ACTION, with the form and every photo added so far.
		new UploadUtilsAsync(this, Constants.URL + UPLOAD_ACTION, map, files).execute();
	}

	@Override
	protected void onDestroy() {
		// Matches the bindService in onCreate. Because the binding used BIND_AUTO_CREATE, the
		// service may stop once nothing is bound to it.
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UploadActivity");
		MobclickAgent.onResume(this);
		// The product page fades the shared title-bar colour; this screen's bar and button are opaque.
		findViewById(R.id.login_top_layout).getBackground().setAlpha(255);
		findViewById(R.id.uploadsubmit).getBackground().setAlpha(255);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UploadActivity");
		MobclickAgent.onPause(this);
	}
}

/*
 * Reads an NFC tag, then verifies the product it identifies and opens the result screen. When the
 * window gains focus and shouldStartNFC is set, startNFC enables an nfcProduct reader, which
 * reports through its own handler. On success the tag id becomes productInfoId, and initThread
 * starts an NFCVerifyThread that answers on resultHandler. The shared flag shouldStartNFC re-arms
 * the reader: onCreate, onPause and the retry or cancel actions of the error dialogs set it, and
 * the next focus gain consumes it. onNewIntent passes tag intents to the reader, so startNFC must
 * have run first.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerio.nfc.nfcProduct;
import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.thread.NFCVerifyThread;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.zxing.CaptureActivity;

public class NFCScanAcitivity extends Activity {

	/**
	 * Receives NFCVerifyThread results: what -1 is a network failure, 1 is success with a
	 * ProductInfo in obj, and 2 is a failure with an optional message in obj. Any other value is
	 * ignored.
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// thread is assigned only in initThread and cleared in onDestroy, so messages that
			// arrive before any verification has started or after the screen is gone are dropped.
			if (thread == null) {
				return;
			}

			switch (msg.what) {
			// Retry starts a new thread with the same productInfoId. The dialog cannot be
			// cancelled, so the user must choose retry.
			case -1: {
				new AlertDialog.Builder(NFCScanAcitivity.this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.network_error)
						.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showLoadingAnimation();
										initThread();
									}
								}).setCancelable(false).show();
			}
				break;
			// Both the id and the fetched info go to ResultActivity, with scan=true. The screen
			// then finishes, so going back skips the scanner.
			case 1: {
				ProductInfo productInfo = (ProductInfo) msg.obj;

				Intent intent = new Intent();
				intent.setClass(NFCScanAcitivity.this, ResultActivity.class);
				intent.putExtra("productInfoId", productInfoId);
				intent.putExtra("productInfo", productInfo);
				intent.putExtra("scan", true);

				stopLoadingAnimation();
				startActivity(intent);
				finish();
			}
				break;
			case 2: {
				// obj may be null; the dialog then shows only its title. Confirm closes this
				// screen.
				String errstr = null;

				errstr = (String) msg.obj;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						NFCScanAcitivity.this)
						.setTitle("获取防伪信息失败")
						.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setCancelable(false);
				if (errstr != null)
					builder.setMessage(errstr);
				builder.show();
			}
			default:
				break;
			}
		};
	};
	private TextView titleid;
	private RelativeLayout _listViewDrawer;
	private Button back;
	private View showload;
	/**
	 * Id of the last tag read; mainHandler sets it just before initThread, and a network retry
	 * reuses it.
	 */
	private String productInfoId;

	/**
	 * Each call replaces thread with a fresh instance. resultHandler checks that reference before
	 * handling a message.
	 */
	private void initThread() {
		thread = new NFCVerifyThread(resultHandler, productInfoId, true, this,
				false);
		showLoadingAnimation();
		thread.start();
	}

	private AnimationDrawable rocketAnimation;
	private NFCVerifyThread thread;
	/**
	 * Set true by onCreate, onPause and the retry or cancel dialog actions; onWindowFocusChanged
	 * clears it and then starts the reader.
	 */
	private boolean shouldStartNFC;
	/**
	 * True from startNFC until the reader reports one of the four known result codes. onDestroy
	 * cancels a read only while it is true.
	 */
	private boolean isNfcWorking;
	private nfcProduct nfcWorker;

	/**
	 * Each call builds a new nfcProduct and handler, so the handler always works with the current
	 * nfcWorker.
	 */
	private void startNFC() {
		isNfcWorking = true;
		Handler mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String errStr = null;
				// Cleared up front and set again in default, so an unknown result code leaves the
				// read running and changes nothing.
				isNfcWorking = false;
				switch (msg.what) {
				case nfcProduct.RESULT_CONNECT_ERROR:
					errStr = "网络连接失败！";
					break;
				case nfcProduct.RESULT_NFC_ERROR:
					errStr = "NFC打开失败！";
					break;
				case nfcProduct.RESULT_NFC_READ_ERROR:
					errStr = "NFC信息读取失败！";
					break;
				// A completed read leaves errStr null, which selects the success branch below.
				case nfcProduct.RESULT_COMPLETE:
					break;
				default:
					isNfcWorking = true;
					break;
				}
				if (!isNfcWorking) {
					if (errStr != null) {
						// These alerts offer retry; that choice, or cancelling, re-arms the reader
						// for the next focus gain.
						stopLoadingAnimationWithAlert(true, errStr);
					} else {
						productInfoId = nfcWorker.getTagIdString();
						initThread();
					}
				}
			}

		};
		nfcWorker = new nfcProduct(this);
		nfcWorker.setHandler(mainHandler);
		// NFC_OPEN_SUCCESS waits for a tag. NFC_NO_DEVICE shows an alert that can only close the
		// screen. Any other code offers the system NFC settings.
		int enable = nfcWorker.enable(this);
		if (enable != nfcProduct.NFC_OPEN_SUCCESS) {
			if (enable == nfcProduct.NFC_NO_DEVICE) {
				stopLoadingAnimationWithAlert(false, "该设备不支持NFC");
			} else {
				showNfcSetting(true, "请在手机设置中开启NFC.");
			}
		}

	}
	/**
	 * Only the FLAG_TRANSLUCENT_STATUS bit changes; the other window flags keep their values.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * From KitKat on, the status bar overlaps the content. The title bar grows by the statusbar
	 * dimension, and the back button and title move down by the same amount, e.g. a 48px bar with
	 * a 25px status bar becomes 73px.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        // 透明状态栏
	        setTranslucentStatus(true);
	        // 激活状态栏设置
	        tintManager.setStatusBarTintEnabled(true);
	        // 设置一个颜色给系统栏
	        tintManager.setStatusBarTintResource(R.color.titlebar);
		    int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) _listViewDrawer.getLayoutParams(); 
					linearParams.height +=statusBarHeight ;
			_listViewDrawer.setLayoutParams(linearParams);
			back.setPadding(0, statusBarHeight , 0, 0);  
			titleid.setPadding(0, statusBarHeight , 0, 0);  

	    
	    }
		_listViewDrawer.getBackground().setAlpha(255);

	}
	/**
	 * The overlay is shown and the drawable bound only on the first call; later calls restart the
	 * cached animation.
	 */
	private void showLoadingAnimation() {
		if (rocketAnimation == null) {
			showload.setVisibility(View.VISIBLE);
			ImageView rocketImage = (ImageView) findViewById(R.id.load);
			rocketImage.setBackgroundResource(R.drawable.verify_anim);
			rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		}
		rocketAnimation.start();
	}

	private void stopLoadingAnimation() {
		showload.setVisibility(View.GONE);
		// rocketAnimation is null until the first show, so stopping before that only hides the
		// overlay.
		if (rocketAnimation != null)
			rocketAnimation.stop();
	}

	/**
	 * With showRetry the dialog only re-arms shouldStartNFC, and the read restarts when the window
	 * regains focus after the dialog closes. Without it, confirm closes the screen.
	 */
	private void stopLoadingAnimationWithAlert(boolean showRetry, String str) {
		stopLoadingAnimation();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(str);
		if (showRetry) {
			builder.setPositiveButton(R.string.retry,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							shouldStartNFC = true;
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					shouldStartNFC = true;
				}
			});
		} else {
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
		builder.setCancelable(true).show();
	}

	/**
	 * Going to settings re-arms the reader, so returning from the system NFC settings starts a new
	 * read on focus. Cancel (the negative button) closes the screen.
	 */
	private void showNfcSetting(boolean showRetry, String str) {
		stopLoadingAnimation();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("NFC打开失败");
		builder.setMessage(str);
		AlertDialog dialog;
		if (showRetry) {
			builder.setPositiveButton("去设置",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							shouldStartNFC = true;
							Intent intent = new Intent(
									Settings.ACTION_NFC_SETTINGS);
							startActivity(intent);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					shouldStartNFC = true;
				}
			});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			
		} else {
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
		builder.setCancelable(true);
    	dialog = builder.create();
		dialog.show();
		// The button is fetched after show() because AlertDialog creates its buttons only when
		// shown.
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setTextColor(getResources().getColor(R.color.titlebar));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcscan);
		// Lets the first focus gain start the reader.
		shouldStartNFC = true;
		showload = (View) findViewById(R.id.showload);
		_listViewDrawer =(RelativeLayout) findViewById(R.id.login_top_layout);
		back =(Button) findViewById(R.id.back);
		titleid =(TextView) findViewById(R.id.titieid);
		// Switches to the camera scanner and closes this screen.
		findViewById(R.id.busstonsd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NFCScanAcitivity.this, CaptureActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NFCScanAcitivity.this.finish();
			}
		});
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The flag is cleared before starting, so later focus changes, such as a dialog closing,
		// do not start a second reader.
		if (hasFocus && shouldStartNFC) {
			shouldStartNFC = false;
			startNFC();
		}
	}

	public void onNewIntent(Intent intent) {
		// Tag intents reach the reader here; nfcWorker exists only after startNFC has run.
		nfcWorker.resolveIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NFCScan");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The reader is disabled on every pause and started again once the window regains focus.
		// Before the window first has focus there is no reader yet.
		if (nfcWorker != null) {
			nfcWorker.disable(this);
		}
		// Re-arms the reader so it restarts when the window regains focus.
		shouldStartNFC = true;
		MobclickAgent.onPageEnd("NFCScan");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void onDestroy() {
		System.out.println("---------------onDestroy---------------");
		if (isNfcWorking) {
			// Stops a read that has not reported yet.
			nfcWorker.cancle();
		}
		// A verification still running reports to no screen once this one is gone.
		thread = null;
		super.onDestroy();
	}

}

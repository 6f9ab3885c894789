/*
 * Shows the logged-in user's profile and routes each profile row to the screen that edits it.
 * onCreate reads the username from LoginStatus and the sex, name, email and login type from
 * AndroidsPrefs, and maps stored codes and empty values to display text. The login type decides
 * whether the account-binding row is shown and which password screen opens. Logging out goes
 * through a confirmation dialog that clears both the in-memory and the stored login state before
 * opening MainActivity. initSystemBar runs last in onCreate because it resizes and pads views that
 * must already have been looked up.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ToastUtil;

public class MeActivity extends Activity implements View.OnClickListener {

	private RelativeLayout _userlay, _passlay, _sexlay, _emaillay, _namelay;
	private TextView _nametext, _usertext, _sextext, _emailtext;
	private Button _logout;
	private RelativeLayout _listViewDrawer;
	private ImageView _arrowid;
	private TextView titleid;
	private TextView _bandingtext;
	private RelativeLayout _banLayout;
	private Button _back;

	/**
	 * On KitKat and later, makes the status bar translucent and tinted, then grows the title bar
	 * by the status-bar height and pads the title, back button and arrow down by the same amount
	 * so they sit below the status bar; e.g. a 48px bar with a 24px status-bar dimension becomes
	 * 72px with 24px top padding.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			int height = this.getResources().getDimensionPixelSize(
					R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams();
			// The height is added on top of the current value, so each call makes the bar taller;
			// onCreate calls this once.
			linearParams.height = linearParams.height + height;
			_listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			_back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);

		}
		// Alpha 255 makes the title-bar background fully opaque, and this runs on every API level,
		// not only KitKat.
		_listViewDrawer.getBackground().setAlpha(255);
	}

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		_userlay = (RelativeLayout) findViewById(R.id.userlay);
		_passlay = (RelativeLayout) findViewById(R.id.passlay);
		_sexlay = (RelativeLayout) findViewById(R.id.sexlay);
		_emaillay = (RelativeLayout) findViewById(R.id.emaillay);
		_namelay = (RelativeLayout) findViewById(R.id.namelay);
		_banLayout = (RelativeLayout) findViewById(R.id.bangdinglay);
		_userlay.setOnClickListener(this);
		_passlay.setOnClickListener(this);
		_sexlay.setOnClickListener(this);
		_emaillay.setOnClickListener(this);
		_namelay.setOnClickListener(this);
		_usertext = (TextView) findViewById(R.id.userinfo);
		_sextext = (TextView) findViewById(R.id.sexinfo);
		_emailtext = (TextView) findViewById(R.id.emailinfo);
		_nametext = (TextView) findViewById(R.id.nameinfo);
		_bandingtext = (TextView) findViewById(R.id.bandinginfo);
		_logout = (Button) findViewById(R.id.lagout);
		_back = (Button) findViewById(R.id.back);
		_logout.setOnClickListener(this);
		_back.setOnClickListener(this);

		_usertext.setText(LoginStatus.username);

		// Stored code "0" shows 男 and "1" shows 女; any other value, including the default, shows
		// 未设置.
		String sexi = AndroidsPrefs.getsex(this, "未设置");
		if ("0".equals(sexi)) {
			sexi = "男";
		} else if ("1".equals(sexi)) {
			sexi = "女";
		} else {
			sexi = "未设置";
		}
		_sextext.setText(sexi);

		String name = AndroidsPrefs.getName(this, "未设置");
		// An empty stored name is shown the same way as a missing one.
		if ("".equals(name)) {
			name = "未设置";
		}
		_nametext.setText(name);

		String email = AndroidsPrefs.getEmail(this, "未绑定");
		if ("".equals(email)) {
			email = "未绑定";
		}
		_emailtext.setText(email);
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.title);
		_arrowid = (ImageView) findViewById(R.id.arrowid);

		// A missing login type defaults to "2"; a stored value that is not numeric makes parseInt
		// throw here.
		String logtype = AndroidsPrefs.getlogtype(this, "2");
		int s = Integer.parseInt(logtype);
		// Types below 2 show the binding row, with the QQ text for 0 and the Sina Weibo text for
		// any other value; 2 and above hide it.
		if (s < 2) {
			_banLayout.setVisibility(View.VISIBLE);
			if (s == 0) {
				_bandingtext.setText("绑定QQ账号");
			} else {
				_bandingtext.setText("绑定新浪微博账号");
			}
		} else {
			_banLayout.setVisibility(View.GONE);
		}
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		initImageForWidth();

	}

	public void initImageForWidth() {
	}

	@Override
	public void onClick(View v) {
		// One InfoActivity intent serves the name, sex and email rows, told apart by the int extra
		// "key": 0, 1 and 2 respectively.
		Intent intent = new Intent(this, InfoActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.namelay:
			bundle.putInt("key", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.sexlay:
			bundle.putInt("key", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.emaillay:
			bundle.putInt("key", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.passlay:
			// A username with "@" at position 1 or later is treated as an administrator account: a
			// toast is shown and nothing is launched. An "@" at position 0 does not count.
			if (LoginStatus.username.indexOf("@") >= 1) {
				ToastUtil.showToastCenter(this, "管理员账号无法修改密码!",
						Toast.LENGTH_LONG);
				return;
			}
			// Login type "2" opens ChangePasswordActivity and any other type opens
			// ThirdPasswordActivity; neither intent carries extras.
			if ("2".equals(AndroidsPrefs.getlogtype(this, "2"))) {
				intent = new Intent(this, ChangePasswordActivity.class);
			} else {
				intent = new Intent(this, ThirdPasswordActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.lagout:
			showExitDialog();
			break;
		}
	}

	/**
	 * 显示退出登录Dialog
	 */
	private void showExitDialog() {

		// 显示是否退出登录
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("确认退出登录吗？");
		// On confirm, the static LoginStatus is reset before the stored preferences are cleared,
		// and only then is the home screen opened.
		dialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 清除登录信息
						LoginStatus.initUnLogin();
						AndroidsPrefs.LogOut(MeActivity.this);
						// 进入首页
						MainActivity.startActivity(MeActivity.this);
						ToastUtil.showToastCenter(MeActivity.this, "已退出登录",
								Toast.LENGTH_SHORT);
					}
				});

		dialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dialogBuilder.setCancelable(true).show();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MeActivity forward and clears the activities
	 * above it; the calling activity is finished afterwards.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, MeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so the analytics agent can time each
		// visit to this screen.
		MobclickAgent.onPageStart("MeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeActivity");
		MobclickAgent.onPause(this);
	}

}

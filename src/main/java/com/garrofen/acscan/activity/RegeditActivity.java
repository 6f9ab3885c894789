/*
 * Runs a phone-number registration screen: the user enters a phone number, a password and a
 * verification code, requests the code from the server, then submits the registration. Both
 * network calls run on background threads. Each thread writes the message text into sdsString and
 * then sends a numeric "what" code to handler, which shows or dismisses progress dialogs, toasts
 * and the failure dialog on the main thread. A successful registration stores the returned session
 * data in LoginStatus and in preferences, then opens MainActivity. After a code is sent, the code
 * button is disabled for a 60-second countdown.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.MD5;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.util.Util;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Activity for creating an account. The phone number typed into mUser is also used as the
 * username.
 */
@SuppressLint("NewApi")
public class RegeditActivity extends Activity {

	/**
	 * back is padded in initSystemBar, so it must be found before initSystemBar runs.
	 */
	private Button login_login_btn,back;

	private EditText mUser, mPassword, vercode;

	/**
	 * Shared progress dialog. Cases 1 and 5 in handler assign it, and cases 2, 3 and 6 dismiss
	 * whichever dialog was last assigned.
	 */
	public ProgressDialog ShowProgress;

	/**
	 * sdsString carries the text for what 3 and 4. A worker thread sets it before sending the
	 * message, and handler reads it when the message arrives.
	 */
	private String username, password, sdsString, vercodetext;

	private Button vercodebutton;

	/**
	 * These three views are dereferenced in initSystemBar, so onCreate looks them up before
	 * calling it.
	 */
	private RelativeLayout _listViewDrawer;
	private TextView titleid;
	private ImageView _arrowid;

	/** 通知栏UI适配 **/
	private void initSystemBar() {

		// On KitKat and above, the status bar becomes translucent and tinted. The top bar then
		// grows by the status bar height, and its title, back button and arrow are pushed down by
		// the same amount. For example, with a 25px status bar dimen, a 48px bar becomes 73px and
		// each child gets 25px of top padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);

			// 获取控件布局参数
			int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
            RelativeLayout.LayoutParams linearParams =  (RelativeLayout.LayoutParams)_listViewDrawer.getLayoutParams();
            linearParams.height += height;
            _listViewDrawer.setLayoutParams(linearParams);
            titleid.setPadding(0, height, 0, 0);
            back.setPadding(0, height, 0, 0);
            _arrowid.setPadding(0, height, 0, 0);
		}
		// Runs on every version and sets the bar background to fully opaque.
		_listViewDrawer.getBackground().setAlpha(255);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {

			// OR adds the translucent-status flag, and AND with its complement removes only that
			// flag, leaving the other window flags unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}
	// 1: 注册进度, 2: 注册成功, 3: 失败弹窗, 4: 提示, 5: 验证码进度, 6: 验证码已发送
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht=" + msg.what);
			switch (msg.what) {
			case 1:
				// Indeterminate and not cancelable, so it stays up until case 2 or 3 dismisses it.
				ShowProgress = ProgressDialog.show(RegeditActivity.this, "注册中..", "请稍候..", true, false);
				break;
			case 2:
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
				ToastUtil.showToastCenter(RegeditActivity.this, "用户注册成功.", Toast.LENGTH_LONG);
				break;
			case 3:
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				// Shows sdsString as the failure message. That can be server text, a mapped
				// message or a bare HTTP status code.
				alertProgress = new AlertDialog.Builder(RegeditActivity.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
						.setTitle("注册失败").setMessage(sdsString).create();
				alertProgress.show();
				break;
			case 4:
				ToastUtil.showToastCenter(RegeditActivity.this, sdsString, Toast.LENGTH_SHORT);
				break;
			case 5:
				ShowProgress = ProgressDialog.show(RegeditActivity.this, "验证码获取中...", "请稍候..", true, false);
				break;
			case 6:
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
				// Starts the resend countdown: the button is greyed and disabled, length is reset
				// to 60, and the first tick runs after one second.
				vercodebutton.setEnabled(false);
				length = 60;
				vercodebutton.postDelayed(runnable, 1000);
				vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
				ToastUtil.showToastCenter(RegeditActivity.this, "验证码已发送到你填写的手机号.", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}


	};
	public AlertDialog alertProgress;
	/**
	 * Seconds left on the code-button countdown, counted down by runnable.
	 */
	int length = 60;
	// 验证码按钮倒计时
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before display, so the first tick shows 59. The tick that brings the
			// value to 0 restores the button text and color and stops rescheduling, about 60
			// seconds after case 6. Later ticks are posted through handler, which is also on the
			// main thread.
			length--;
			if (length <= 0) {
				vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				vercodebutton.setEnabled(true);
				vercodebutton.setText("点击获取");
			} else {
				vercodebutton.setText(" " + length + " (s)");
				handler.postDelayed(this, 1000);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		mUser = (EditText) findViewById(R.id.login_user_edit);// 账号
		mPassword = (EditText) findViewById(R.id.passwd_edit);// 密码
		vercode = (EditText) findViewById(R.id.vercode);// 验证码

		// These locals shadow the fields of the same name. Non-empty stored values prefill the
		// phone and password boxes.
		String username = AndroidsPrefs.getUsername(this, "");
		String password = AndroidsPrefs.getPassword(this, "");
		if (!"".equals(username)) {
			mUser.setText(username);
		}
		if (!"".equals(password)) {
			mPassword.setText(password);
		}
		login_login_btn = (Button) findViewById(R.id.login_login_btn);// 注册按钮
		login_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegThread().start();
			}
		});
		vercodebutton = (Button) findViewById(R.id.yanzhem);
		// The code button starts disabled. The TextWatcher below enables it as soon as the phone
		// field has any text and disables it again when the field is emptied.
		vercodebutton.setEnabled(false);
		vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
		mUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String ard = arg0.toString();
				if ("".equals(ard)) {
					vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
					vercodebutton.setEnabled(false);
				} else {
					vercodebutton.setEnabled(true);
					vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				}
			}

		});
		vercodebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation order: an empty field shows a toast directly, while a non-mobile
				// number or one containing "/" goes through what 4. Only input that passes all
				// three checks shows progress (what 5) and starts the request thread.
				if ("".equals(mUser.getText().toString())) {
					ToastUtil.showToastCenter(RegeditActivity.this, "请填写手机号码!", Toast.LENGTH_LONG);
				} else if (!Util.isMobile(mUser.getText().toString().trim())) {
					sdsString = "请填写正确的手机号码!";
					handler.sendEmptyMessage(4);
				} else if (mUser.getText().toString().trim().indexOf("/") >= 0) {
					sdsString = "非法的手机号码";
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
					new Thread() {
						public void run() {
							HttpClientExample htc = new HttpClientExample();
							// The body is a single form field named json, holding a single-quoted
							// object built by string concatenation from the phone number and
							// device values held in Constants.
							String requestBody = "json={'phone':'" + mUser.getText().toString() + "','imsi':'"
									+ Constants.imsi + "','model':'" + Constants.model + "','manufacturer':'"
									+ Constants.manufacturer + "','winsize':'" + Constants.winsize + "','versioninfo':'"
									+ Constants.versioninfo + "'}";
							try {
								HttpResponse post = htc.getPostMethod(Constants.URL + "/pushcodeapi.action",
										requestBody.getBytes(), 30000);
								if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String result = EntityUtils.toString(post.getEntity());
									LoginAction _log = JsonUtils.fromJson(result, LoginAction.class);
									// A result of 0 means the code was sent (what 6). Any other
									// result takes the server's failInfo, rewrites three known
									// server texts into user-facing messages, and shows the
									// failure dialog.
									if (_log.getResult() == 0) {
										handler.sendEmptyMessage(6);
									} else {
										sdsString = _log.getFailInfo();
										if ("数据不存在".equals(sdsString)) {
											sdsString = "手机号尚未注册";
										}
										if ("验证码输入有误".equals(sdsString)) {
											sdsString = "无效的验证码!";
										}
										if ("记录已存在".equals(sdsString)) {
											sdsString = "该手机号码已注册!";
										}
										handler.sendEmptyMessage(3);
									}
								} else {
									// For a non-200 reply, the status code itself becomes the
									// message, so a 500 reply shows "500" in the failure dialog.
									sdsString = String.valueOf(post.getStatusLine().getStatusCode());
									handler.sendEmptyMessage(3);
								}
							} catch (IOException e) {
								e.printStackTrace();
								sdsString = "网络连接异常";
								handler.sendEmptyMessage(3);
							} catch (HttpException e) {
								e.printStackTrace();
								sdsString = "网络连接异常";
								handler.sendEmptyMessage(3);
							}

						};
					}.start();
				}

			}
		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegeditActivity.this.finish();
			}
		});
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
    	titleid=(TextView)findViewById(R.id.title);
    	_arrowid=(ImageView) findViewById(R.id.arrowid);
		initSystemBar();
		// Adds this activity to the list kept by CrashApplication.
		CrashApplication.getInstance().addActivity(this);
	}

	public void onResume() {
		super.onResume();
		// The page name "regedit" must match the onPageEnd call in onPause so the analytics agent
		// pairs the two.
		MobclickAgent.onPageStart("regedit"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regedit"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads and trims the three inputs on the worker thread, validates them, and only then posts
	 * the registration request.
	 */
	class RegThread extends Thread {

		@Override
		public void run() {
			HttpClientExample htc = new HttpClientExample();
			username = mUser.getText().toString().trim();
			password = mPassword.getText().toString().trim();
			vercodetext = vercode.getText().toString().trim();

			// Checks run in order, and only the first failing one reports through what 4. No
			// request is sent and no progress dialog appears for invalid input.
			if (!Util.isMobile(username)) {
				sdsString = "请填写正确的手机号码!";
				handler.sendEmptyMessage(4);

			} else if (username.indexOf("@") >= 0) {
				sdsString = "用户名中不允许有@字符";
				handler.sendEmptyMessage(4);

			} else if (username.indexOf("/") >= 0) {
				sdsString = "非法的用户名";
				handler.sendEmptyMessage(4);

			} else if ("".equals(vercodetext)) {
				sdsString = "验证码不能为空";
				handler.sendEmptyMessage(4);
			} else if ("".equals(username)) {
				sdsString = "用户名不能为空";
				handler.sendEmptyMessage(4);

			} else if ("".equals(password)) {
				sdsString = "密码不能为空";
				handler.sendEmptyMessage(4);

			} else if (password.indexOf("/") >= 0) {
				sdsString = "非法的密码格式";
				handler.sendEmptyMessage(4);

			} else if (password.length() < 6) {
				sdsString = "密码长度必须大于等于6";
				handler.sendEmptyMessage(4);
			} else {
				// The code is read again without trimming. An empty value is caught here a second
				// time before any progress is shown.
				String vercodes = vercode.getEditableText().toString();
				if ("".equals(vercodes)) {
					sdsString = "验证码不能为空";
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(1);
					// The password is sent as the MD5.GetMD5Code digest. The phone number fills
					// both username and usermobilephone, and roleid 0, status 1 and gender 2 are
					// fixed literals.
					String requestBody = "json={'username':'" + username + "','email':'" + "" + "','checkcode':'"
							+ vercodes + "','roleid':" + 0 + ",'status':" + 1 + ",'gender':" + 2 + ",'userpassword':'"
							+ MD5.GetMD5Code(password) + "','usermobilephone':'" + username + "','imei':'"
							+ Constants.imei + "','imsi':'" + Constants.imsi + "','model':'" + Constants.model
							+ "','manufacturer':'" + Constants.manufacturer + "','winsize':'" + Constants.winsize
							+ "','versioninfo':'" + Constants.versioninfo + "','uuid':'" + Constants.uuid + "'}";
					try {
						HttpResponse post = htc.getPostMethod(Constants.URL + "/registeappuserapi.action",
								requestBody.getBytes(), 30000);
						if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(post.getEntity());
							LoginAction _log = JsonUtils.fromJson(result, LoginAction.class);
							// On result 0, the success toast is queued first. Then the session is
							// filled in LoginStatus, using the token from the CA-Token response
							// header, and persisted to preferences with logtype "2" and an empty
							// openid. Finally MainActivity is opened.
							if (_log.getResult() == 0) {
								handler.sendEmptyMessage(2);
								LoginStatus.islogin = true;
								String cToken = post.getFirstHeader("CA-Token").getValue();
								LoginStatus.token = cToken;
								LoginStatus.userid = _log.getUserid();
								LoginStatus.roleid = _log.getRoleid();
								LoginStatus.username = _log.getUsername();
								AndroidsPrefs.setToken(RegeditActivity.this, cToken);
								AndroidsPrefs.setRole(RegeditActivity.this, _log.getRoleid());
								AndroidsPrefs.setUserid(RegeditActivity.this, _log.getUserid());
								AndroidsPrefs.setUsername(RegeditActivity.this, mUser.getText().toString().trim());
								AndroidsPrefs.setlogtype(RegeditActivity.this, "2");
								AndroidsPrefs.setVendorid(RegeditActivity.this, _log.getVendorid());
								AndroidsPrefs.setOpenid(RegeditActivity.this, "");
								AndroidsPrefs.setEmail(RegeditActivity.this, _log.getEmail());
								AndroidsPrefs.setSex(RegeditActivity.this, String.valueOf(_log.getGender()));
								AndroidsPrefs.setName(RegeditActivity.this, String.valueOf(_log.getPetname()));

								MainActivity.startActivity(RegeditActivity.this);
							} else if (_log.getResult() == 3) {
								sdsString = "手机号码已注册";
								handler.sendEmptyMessage(3);
							} else {
								sdsString = _log.getFailInfo();
								handler.sendEmptyMessage(3);
							}
						} else {
							// As in the code request, a non-200 status code is shown as the
							// failure text.
							sdsString = String.valueOf(post.getStatusLine().getStatusCode());
							handler.sendEmptyMessage(3);
						}
					} catch (IOException e) {
						e.printStackTrace();
						sdsString = "网络连接异常";
						handler.sendEmptyMessage(3);
					} catch (HttpException e) {
						e.printStackTrace();
						sdsString = "网络连接异常";
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

}

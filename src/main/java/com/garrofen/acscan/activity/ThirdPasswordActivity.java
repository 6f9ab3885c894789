/*
 * Lets a user set a new password after proving ownership of a phone number with a verification
 * code. The code button checks the number and posts a request on a new thread. The submit button
 * starts PasswordThread, which validates the fields and posts the phone, the MD5 of the new
 * password and the code. Worker threads never touch views or dialogs. They put any message text in
 * sdsString and send a numeric code to handler, which runs on the main thread and shows progress
 * dialogs, toasts and alerts, and starts the 60-second resend countdown. sdsString must be written
 * before codes 3 and 4 are sent, because handler reads it when the message arrives.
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
import android.view.View.OnClickListener;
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

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 重置密码页面
 */
public class ThirdPasswordActivity extends Activity {

	private EditText mPassword, oldpassword, passwordagain, mobile, vercodeEdit;
	private String password, username, passagain, vercode;
	private Button login_login_btn, vercodebutton, back;
	public ProgressDialog ShowProgress;
	public AlertDialog alertProgress;
	private RelativeLayout _listViewDrawer;
	private ImageView _arrowid;
	private TextView titleid;
	/**
	 * Handler消息
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht=" + msg.what);
			switch (msg.what) {
			case 1:
				// A second tap before the first answer replaces the progress dialog, not stacks it.
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				ShowProgress = ProgressDialog.show(ThirdPasswordActivity.this, "密码修改中..",
						"请稍候..", true, false);
				break;
			case 2:
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
				Toast.makeText(ThirdPasswordActivity.this, "密码修改成功.", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				alertProgress = new AlertDialog.Builder(ThirdPasswordActivity.this)
						.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
						.setTitle("修改失败 ").setMessage(sdsString).create();
				alertProgress.show();
				break;
			case 4:
				ToastUtil.showToastCenter(ThirdPasswordActivity.this, sdsString, Toast.LENGTH_SHORT);
				break;
			case 5:
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				ShowProgress = ProgressDialog.show(ThirdPasswordActivity.this, "验证码获取中...",
						"请稍候..", true, false);
				break;
			case 6:
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
	    		// The button stays disabled until the countdown ends, so no second code can be
	    		// asked for during it.
	    		vercodebutton.setEnabled(false);
	    		length = 60;
	    		// A countdown still running from an earlier code is replaced, not doubled.
	    		handler.removeCallbacks(runnable);
	    		// The first tick is posted on the button's queue and later ticks on handler's, so
	    		// both queues must be cleared.
	    		vercodebutton.removeCallbacks(runnable);
	    		vercodebutton.postDelayed(runnable, 1000); 
	    			vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
	    		ToastUtil.showToastCenter(ThirdPasswordActivity.this,"验证码已发送到你填写的手机号.", Toast.LENGTH_LONG);
				break;
			}
		}
	};
	/**
	 * Seconds left before the code button is usable again, counted down by runnable and reset to
	 * 60 by code 6.
	 */
	int length = 60;
    Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each run takes one second off and reposts itself. Example: the first run, one second
			// after code 6, leaves 59 and shows " 59 (s)". The sixtieth run reaches 0, restores
			// the colour and label and re-enables the button.
			length--;
			if(length <= 0) {
				vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				vercodebutton.setEnabled(true);
				vercodebutton.setText("点击获取");
			} else {
				vercodebutton.setText(" "+length+" (s)");
				handler.postDelayed(this, 1000); 
			}
		}
	};
	/**
	 * Message text written by worker threads and shown by handler cases 3 and 4.
	 */
	private String sdsString;
	/**
	 * Needs _listViewDrawer, titleid, back and _arrowid already looked up, which is why onCreate
	 * calls this last.
	 */
	private void initSystemBar(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.titlebar);//通知栏所需颜色

			// With a translucent status bar the content starts under it, so the top bar grows by
			// the bar's height and its children are padded down by the same amount.
			int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = 
					(RelativeLayout.LayoutParams)_listViewDrawer.getLayoutParams(); 
			linearParams.height = linearParams.height + height;
			_listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			back.setPadding(0,height,0,0);
			_arrowid.setPadding(0,height,0,0);
		}
		// Runs on every API level, so the top bar background is fully opaque even below KitKat.
		_listViewDrawer.getBackground().setAlpha(255);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared, and every other window flag is
			// kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView installs the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thpassword);
		AndroidsPrefs.getIsinfo(this, 0);
		mPassword = (EditText) findViewById(R.id.password);
		mobile = (EditText) findViewById(R.id.mobile);
		passwordagain = (EditText) findViewById(R.id.mewpassword_again);
		oldpassword = (EditText) findViewById(R.id.oldpassword);
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.titieid);
		vercodeEdit = (EditText) findViewById(R.id.vercode);
		 _arrowid = (ImageView) findViewById(R.id.arrowid);
		// A stored username is used as the phone number. When one exists the field is locked, so
		// the code and the reset both go to that account.
		username = AndroidsPrefs.getUsername(this, "");
		mobile.setText(username);
		if (!"".equals(username)) {
			mobile.setEnabled(false);
		}
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new PasswordThread().start();
			}
		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vercodebutton = (Button) findViewById(R.id.yanzhem);
		vercodebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// The empty check uses the raw text, but the "/" check trims it first, so a
					// number containing "/" is refused before any request is made.
					if ("".equals(mobile.getText().toString())) {
						ToastUtil.showToastCenter(ThirdPasswordActivity.this, "请填写手机号码!", Toast.LENGTH_LONG);
						return;
					}
					if(mobile.getText().toString().trim().indexOf("/")>=0){
						sdsString = "非法的手机号码";
						handler.sendEmptyMessage(4);
						return;
					}
					// The progress dialog is queued before the request thread starts, so it is up
					// while the request runs.
					handler.sendEmptyMessage(5);

					new Thread() {
						public void run() {
							HttpClientExample htc = new HttpClientExample();
							HttpResponse hr = null;
							String phone = mobile.getText().toString();
							// Sent as a form field named json whose value uses single quotes.
							// changepsw is 0, and the device details come from Constants.
							String requestBody = "json={'phone':'"
									+ phone
									+ "','changepsw':0,'imsi':'"
									+ Constants.imsi
									+ "','model':'"
									+ Constants.model
									+ "','manufacturer':'"
									+ Constants.manufacturer
									+ "','winsize':'"
									+ Constants.winsize
									+ "','versioninfo':'"
									+ Constants.versioninfo
									+ "'}";
							try {
								hr = htc.getPostMethod(Constants.URL
										+ "/pushcodeapi.action",
										requestBody.getBytes(),

										30000);

								if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

									HttpEntity he = hr.getEntity();
									String result = null;

									result = EntityUtils.toString(he);

									LoginAction _log = JsonUtils.fromJson(
											result, LoginAction.class);
									// A result of 0 means a code was sent. For any other result
									// the server's failInfo is shown, except for two known texts
									// that are replaced by clearer ones.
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
										handler.sendEmptyMessage(3);

									}
								} else {
									// A status other than 200 is shown as its bare number, for
									// example "500".
									sdsString = String.valueOf(hr.getStatusLine()
											.getStatusCode());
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
					}.start();
				}
		});
		// The code button is enabled only while the phone field has text.
		mobile.addTextChangedListener(new TextWatcher() {
			 
			@Override 
			public void onTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				String ard = s.toString();
				if("".equals(ard)) {
					vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
					vercodebutton.setEnabled(false);
				} else {
					vercodebutton.setEnabled(true);
					vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				}
			}
		});
		// The watcher fires only on later edits. The stored username was set before the watcher
		// was added, so the starting state is applied here.
		if("".equals(mobile.getText().toString())) {
			vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
			vercodebutton.setEnabled(false);
		}
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause.
		MobclickAgent.onPageStart("ThirdPasswordActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThirdPasswordActivity");
		MobclickAgent.onPause(this);
	}

	class PasswordThread extends Thread {
		/**
		 * Checks run in a fixed order and only the first failure is reported. For example, with a
		 * phone and code filled in, the password "abc12" passes the empty and "/" checks and stops
		 * at the length check.
		 */
		public void run() {
			password = mPassword.getText().toString();
			passagain = passwordagain.getText().toString();
			username = mobile.getText().toString();
			vercode = vercodeEdit.getText().toString();
			if ("".equals(password)) {
				sdsString = "请输入密码";
				handler.sendEmptyMessage(4);
			} else if ("".equals(vercode)) {
					sdsString = "请输入验证码";
					handler.sendEmptyMessage(4);
			} else if ("".equals(username)) {
				sdsString = "请输入手机号码";
				handler.sendEmptyMessage(4);
			} else if(password.indexOf("/")>=0){
				sdsString = "非法的密码格式";
				handler.sendEmptyMessage(4);
			}else if (password.length() < 6) {
				sdsString = "密码长度必须大于等于6";
				handler.sendEmptyMessage(4);
			} else if (!password.equals(passagain)){
				sdsString = "两次密码输入不一致";
				handler.sendEmptyMessage(4);
			} else {
				// The request is only sent once every check has passed.
				handler.sendEmptyMessage(1);
				HttpClientExample htc = new HttpClientExample();
				HttpResponse hr = null;
				// Only the MD5 hash of the new password is sent, never the typed text.
				String requestBody = "json={'username':'"
						+ username
						+ "','userpassword':'"
						+MD5.GetMD5Code(password)+ "','checkcode':'"+vercode+"'}";
				try {
					hr = htc.getPostMethod(
									Constants.URL
											+ "/updateThirdPartyAppUser.action",
											requestBody.getBytes(),
											30000);

					if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						HttpEntity he = hr.getEntity();

						String result = null;

						result = EntityUtils.toString(he);

						LoginAction _log = JsonUtils.fromJson(
								result, LoginAction.class);
						if (_log.getResult() == 0) {
							// On success the message is queued first. Then the login state and
							// stored login are cleared, and the login screen is opened so the user
							// signs in with the new password.
							handler.sendEmptyMessage(2);
							LoginStatus.initUnLogin();
							AndroidsPrefs.LogOut(ThirdPasswordActivity.this);
							//返回登陆页面 重新登录
							LoginActivity.startActivity(ThirdPasswordActivity.this);
						} else if( _log.getResult() == -10 ){
							sdsString = "原密码错误!";
							handler.sendEmptyMessage(3);
						} else {
							sdsString = _log.getFailInfo();
							handler.sendEmptyMessage(3);
						}
					} else {
						sdsString = String.valueOf(hr.getStatusLine().getStatusCode());
						handler.sendEmptyMessage(3);
					}
				} catch (IOException e) {
					e.printStackTrace();
					sdsString = "网络连接异常 ";
					handler.sendEmptyMessage(3);
				} catch (HttpException e) {
					sdsString = "网络连接异常 ";
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

		}
	}
}

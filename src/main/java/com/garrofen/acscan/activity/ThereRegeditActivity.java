/*
 * Registers a phone number against a third-party login. The user enters a phone, requests a
 * verification code, then submits phone and code with the token, openid and login type from the
 * launching Intent. Both network calls run on their own threads and report back only through the
 * handler. They post integer codes and leave any text to show in sdsString, which must be set
 * before the code is sent. The handler turns codes into progress dialogs, toasts, an error alert
 * or the 60-second resend countdown, and on success the session is stored in LoginStatus and
 * preferences before MainActivity opens.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.util.Util;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class ThereRegeditActivity extends Activity {
	/**
	 * Sent as the appid field of the registration request; filled from LoginActivity.mAppid only
	 * when thirdparty is 0.
	 */
	private int appid;
	/**
	 * Created by messages 1 and 5 and dismissed by 2, 3 and 6; the null checks cover a failure
	 * message arriving when no dialog was ever shown.
	 */
	public ProgressDialog ShowProgress;
	private EditText mUser,vercode;
	private Button login_login_btn;
	private Button back;
	private RelativeLayout _listViewDrawer;
	private ImageView _arrowid;
	private TextView titleid;
	/**
	 * sdsString holds the text that messages 3 and 4 display; token and openid come from the
	 * launching Intent and are echoed into the registration request.
	 */
	private String sdsString,token,openid,vercodetext,username;
	private Button vercodebutton;
	/**
	 * Login type from the Intent extra "logtype", defaulting to 0 when absent; sent as thirdparty
	 * and saved as the log type on success.
	 */
	private int thirdparty;
	public AlertDialog alertProgress;
	/**
	 * Runs on the main thread, so the worker threads use it to reach the views: 1 and 5 show
	 * progress, 2 reports success, 3 shows an alert with sdsString, 4 toasts sdsString, and 6
	 * starts the resend countdown.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht="+msg.what);
			switch (msg.what) {
			case 1:
				ShowProgress = ProgressDialog.show(ThereRegeditActivity.this,"注册中..", "请稍候..", true, false);
				break;
			case 2:
				if (ShowProgress!=null) {
					ShowProgress.dismiss();;
				}
				ToastUtil.showToastCenter(ThereRegeditActivity.this, "用户注册成功.", Toast.LENGTH_LONG);
				break;
				case 3:
					if (ShowProgress!=null&&ShowProgress.isShowing()) {
						ShowProgress.dismiss();
					}
					// Builds a fresh alert each time, using whatever sdsString holds when this
					// case runs.
					alertProgress = new AlertDialog.Builder(ThereRegeditActivity.this)
					.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
					.setTitle("注册失败")
					.setMessage(sdsString)
					.create();
			        alertProgress.show();
				break;
			case 4:
				ToastUtil.showToastCenter(ThereRegeditActivity.this, sdsString, Toast.LENGTH_SHORT);
				break;
			case 5:  
				ShowProgress = ProgressDialog.show(ThereRegeditActivity.this, "验证码获取中...",
						"请稍候..", true, false);
				break;
			case 6:
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
				// The button stays disabled until the countdown reaches zero, so a second code
				// cannot be requested meanwhile.
				vercodebutton.setEnabled(false);
				vercodebutton.postDelayed(runnable, 1000);// 倒计时
				vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
				ToastUtil.showToastCenter(ThereRegeditActivity.this,
						"验证码已发送到你填写的手机号.", 1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Seconds left on the resend countdown; reset to 60 when it finishes so the next request
	 * starts from the full value.
	 */
	int length = 60;
	// 倒计时
	Runnable runnable = new Runnable() {
		public void run() {
			length--;
			if (length <= 0) {
				vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				vercodebutton.setEnabled(true);
				vercodebutton.setText("点击获取");
				length = 60;
			} else {
				vercodebutton.setText(" " + length+" (s)");
				handler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * Uses the header views, so it must run after they are found in onCreate. On KitKat and later
	 * the header grows by the status bar height and its children are padded down by the same
	 * amount, so the translucent bar sits over the header's colour rather than its content.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置透明状态栏,这样才能让 ContentView 向上
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			// 2.重设 View 的高度
			int height = getResources()
					.getDimensionPixelSize(R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams();
			linearParams.height += height;
			_listViewDrawer.setLayoutParams(linearParams);

			titleid.setPadding(0, height, 0, 0);
			back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
		}
		// Runs on every API level, so the header background is fully opaque in both branches.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thirdreg);
		mUser = (EditText) findViewById(R.id.login_user_edit);
		vercode=(EditText) findViewById(R.id.vercode);
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_login_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, which does its own validation before any request
				// is sent.
				new RegThread().start();
				
			}
		});
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		openid = intent.getStringExtra("openid");
		thirdparty = intent.getIntExtra("logtype", 0);
		vercodebutton=(Button) findViewById(R.id.yanzhem);
		mUser.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Keeps the code button usable only while the phone field has text.
			public void afterTextChanged(Editable arg0) {
				String ard = arg0.toString();
				if ("".equals(ard)) {
					vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
					vercodebutton.setEnabled(false);
				}else{
					vercodebutton.setEnabled(true);
					vercodebutton.setTextColor(getResources().getColor(R.color.titlebar));
				}
				
			}
		});
		// Checks run in order and stop at the first failure, each showing its own toast through
		// message 4. Only a number that passes all three gets the progress dialog and the request
		// thread.
		vercodebutton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(mUser.getText().toString())){
					sdsString="请填写手机号码!";
					handler.sendEmptyMessage(4);
				}else if(!Util.isMobile(mUser.getText().toString().trim())){
					sdsString="请填写正确的手机号码!";
					handler.sendEmptyMessage(4);
				}else if(mUser.getText().toString().trim().indexOf("/")>=0){
					sdsString="非法的手机号码";
					handler.sendEmptyMessage(4);
				}else{
					handler.sendEmptyMessage(5);
				new Thread() {
					public void run() {
						HttpClientExample htc = new HttpClientExample();
						// The openid field is sent as '1' here, not the value taken from the
						// Intent.
						String requestBody = "json={'phone':'"
								+ mUser.getText().toString() + "','openid':'1'}";
						try {
							HttpResponse post = htc.getPostMethod(Constants.URL
							 + "/pushcodeapi.action",requestBody.getBytes(), 30000);
							if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(post.getEntity());
								LoginAction _log = JsonUtils.fromJson(result, LoginAction.class);
								// Result 0 means the code was sent. Any other result shows its
								// failure text in the alert, with two known server messages
								// replaced by shorter ones.
								if (_log.getResult() == 0) {
									handler.sendEmptyMessage(6);
								} else {
									sdsString=_log.getFailInfo();
									if("数据不存在".equals(sdsString)){
										sdsString="手机号尚未注册";
									}
									if(sdsString.indexOf("无效的验证码")>=0){
										sdsString="验证码输入有误";
									}
									handler.sendEmptyMessage(3);
								}
							} else {
								// A non-200 status shows the numeric code itself as the alert
								// text.
								sdsString=String.valueOf(post.getStatusLine().getStatusCode());
								handler.sendEmptyMessage(3);
							}
						} catch (IOException e) {
							e.printStackTrace();
							sdsString="网络连接异常";
							handler.sendEmptyMessage(3);
						} catch (HttpException e) {
							e.printStackTrace();
							sdsString="网络连接异常";
							handler.sendEmptyMessage(3);
						}
					}
				}.start();
				}
			}
			
		});
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ThereRegeditActivity.this.finish();
				
			}
		});
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout); 
		titleid=(TextView) findViewById(R.id.title);
		_arrowid=(ImageView) findViewById(R.id.arrowid);
		// The text watcher fires only on changes, so the initial empty state has to be applied
		// here.
		if("".equals(mUser.getText().toString())){
			vercodebutton.setTextColor(getResources().getColor(R.color.hintscolor));
			vercodebutton.setEnabled(false);
		}
		// Placed after the header views are looked up, since initSystemBar dereferences them.
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);  
	}
	/**
	 * Page-level analytics: start and end calls are paired in onResume and onPause under the same
	 * page name.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("thregedit"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("thregedit");
		MobclickAgent.onPause(this);

	}
	/**
	 * Runs validation and the registration request off the main thread, reading the field texts
	 * directly and reporting through handler.
	 */
	class RegThread extends Thread {
		public void run() {
			HttpClientExample htc = new HttpClientExample();
			username=mUser.getText().toString().trim();
			vercodetext=vercode.getText().toString().trim();
			// The first failing check wins; e.g. "a@1" shows only the @ message, whatever the code
			// field holds.
			if(username.indexOf("@")>=0){
				sdsString="用户名中不允许有@字符";
				handler.sendEmptyMessage(4);
			}else if(!Util.isMobile(username)){
				sdsString="请填写正确的手机号码!";
				handler.sendEmptyMessage(4);
			}else if(username.indexOf("/")>=0){
				sdsString="非法的用户名";
				handler.sendEmptyMessage(4);
			}else if("".equals(vercodetext)){
				sdsString="验证码不能为空";
				handler.sendEmptyMessage(4);
			}else if("".equals(username)){
				sdsString="用户名不能为空";
				handler.sendEmptyMessage(4);
			}
			else {
				String vercodes=vercode.getEditableText().toString();
				if ("".equals(vercodes)) {
					sdsString="验证码不能为空";
					handler.sendEmptyMessage(4);
				}else {
					handler.sendEmptyMessage(1);
					// For other login types appid keeps its current value, which is 0 unless set
					// earlier.
					if (thirdparty == 0) {
						appid = Integer.parseInt(LoginActivity.mAppid);
					}
					// Single-quoted JSON built by concatenation, carrying the phone as both
					// username and usermobilephone, plus the login type, openid, appid and the
					// device identifiers from Constants.
					String requestBody ="json={'username':'"+username
					+"','checkcode':'" + vercodes + "','token':'"+token+"','usermobilephone':'"+username+"','thirdparty':"+thirdparty+",'openid':'"+openid+"','appid':"+appid+",'imei':'"+ Constants.imei +"','uuid':'"+Constants.uuid+"'"+"}";
					try {
						HttpResponse post = htc.getPostMethod(Constants.URL
								+ "/addThirdPartyAppUser.action", requestBody
								.getBytes(), 30000);
						if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(post.getEntity());
							LoginAction _log = JsonUtils.fromJson(result,LoginAction.class);									
							if (_log.getResult()==0) {
								// The success toast is posted first; the session is then written
								// to LoginStatus and preferences before MainActivity starts, so
								// the next screen can read them.
								handler.sendEmptyMessage(2);
								LoginStatus.islogin = true;
								// The session token comes from the CA-Token response header, not
								// from the JSON body.
								String cToken=post.getFirstHeader("CA-Token").getValue();
								LoginStatus.token = cToken;
								LoginStatus.username = _log.getUsername();
								LoginStatus.roleid = _log.getRoleid();
								LoginStatus.userid = _log.getUserid();
								LoginStatus.supflag = _log.getSupflag();
								AndroidsPrefs.setToken(ThereRegeditActivity.this,cToken);
								AndroidsPrefs.setRole(ThereRegeditActivity.this,_log.getRoleid());
								AndroidsPrefs.setUserid(ThereRegeditActivity.this, _log.getUserid());
								AndroidsPrefs.setUsername(ThereRegeditActivity.this,mUser.getText().toString().trim());
								AndroidsPrefs.setlogtype(ThereRegeditActivity.this,String.valueOf(thirdparty));
								AndroidsPrefs.setsubRole(ThereRegeditActivity.this, _log.getSupflag());
								AndroidsPrefs.setVendorid(ThereRegeditActivity.this,_log.getVendorid());
								AndroidsPrefs.setOpenid(ThereRegeditActivity.this,openid);
								AndroidsPrefs.setEmail(ThereRegeditActivity.this, _log.getEmail());
								AndroidsPrefs.setSex(ThereRegeditActivity.this,String.valueOf(_log.getGender()));
								MainActivity.startActivity(ThereRegeditActivity.this);
							}else if(_log.getResult()==3){
								sdsString="手机号码已注册";
								handler.sendEmptyMessage(3);
							}
							else {
								sdsString=_log.getFailInfo();
								handler.sendEmptyMessage(3);
							}
						} else {
							sdsString=String.valueOf(post.getStatusLine()
									.getStatusCode());
							handler.sendEmptyMessage(3);
						}
					} catch (IOException e) {
						e.printStackTrace();
						sdsString="网络连接异常";
						handler.sendEmptyMessage(3);
					} catch (HttpException e) {
						e.printStackTrace();
						sdsString="网络连接异常";
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}
}

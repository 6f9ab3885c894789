/*
 * Shows a login screen that signs the user in with a typed user name and password, or through QQ
 * or Weibo authorization, and posts either the credentials or the third-party token to the server.
 * Button clicks start LoginThread or an SDK authorization. SDK results come back through
 * onActivityResult, which routes them by logtype to the Weibo SSO handler or the QQ listener, and
 * those listeners start ThirdLoginThread. On success the returned profile and CA-Token are written
 * to AndroidsPrefs and the static LoginStatus fields. Worker threads report to the UI by setting
 * sdsString and sending message codes 1 to 4 to the main-thread handler.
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AccessTokenKeeper;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.MD5;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入界面
 */
public class LoginActivity extends Activity {
	private EditText mUser;
	private EditText mPassword;
	private CheckBox autologin;
	private Button login_login_btn;
	private TextView reger_btn;// 注册按钮  
	private ImageButton clearuser, clearusername;// 清除用户名  
	/**
	 * Saved auto-login flag; "0" ticks the checkbox, and the default "1" leaves it unticked.
	 */
	private String Auotlogin;
	private Button forget, back;// 忘记密码
	public ProgressDialog ShowProgress;
	public AlertDialog alertProgress;
	private String username, password;
	private String sdsString;
	private int versioncode = 0;
	private RelativeLayout _listViewDrawer;
	/**
	 * Read from the "ismain" extra, defaulting to true; after a successful login, true opens
	 * MainActivity and false just finishes back to the caller.
	 */
	private boolean isresult = true;// 是否跳转页面 true是跳转 false 不是
	private ImageButton weibologin, qqlogin;// 微博登入 qq登入 
	private TextView titleid;
	private ImageView _arrowid;// 箭头 
	/**
	 * Also picks which SDK receives onActivityResult, is sent to the server as "thirdparty" and is
	 * stored as the login type after a third-party login.
	 */
	private int logtype = 2;// 是否第三方登入0 qq 1 微博 2 本地登入
	/**
	 * Filled by initOpenidAndToken for QQ or by AuthListener for Weibo before ThirdLoginThread
	 * reads them.
	 */
	private String token = "", openid = "";// 第三方登录信息  
	/**
	 * Set only by the QQ button from mAppid, so it stays 0 for a Weibo login.
	 */
	private int appid = 0;
	private boolean isauto = true;

	/**
	 * Static, so one SDK instance is shared by every LoginActivity and is created only when still
	 * null in onCreate.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	private boolean isServerSideLogin = false;
	public static String mAppid = "0000000000";

	/** 微博认证授权类 */
	private AuthInfo mAuthInfo;
	/**
	 * Starts as the token saved by AccessTokenKeeper and is replaced when a Weibo authorization
	 * completes.
	 */
	private Oauth2AccessToken mAccessToken;
	/** 微博 SSO 授权类 */
	private SsoHandler mSsoHandler;

	/**
	 * On KitKat and later, makes the status bar translucent and tinted, then grows the title bar
	 * by the status bar height and pads the title, back button and arrow down by the same amount
	 * so they sit below the bar. For example, a 48px title bar and a 25px status bar give a 73px
	 * bar with 25px top padding. It needs _listViewDrawer, titleid, back and _arrowid already
	 * found.
	 */
	@SuppressWarnings("deprecation")
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			int height = this.getResources().getDimensionPixelSize(
					R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams();
			linearParams.height += height;
			_listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
		}
		// Forces the title bar background fully opaque on every API level.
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
		this.setContentView(R.layout.activity_loginnew);
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.titieid);
		_arrowid = (ImageView) findViewById(R.id.arrowid);
		AndroidsPrefs.getIsinfo(this, 0);
		mUser = (EditText) findViewById(R.id.login_user_edit);
		mPassword = (EditText) findViewById(R.id.passwd_edit);
		// Prefills the fields from saved preferences; an empty saved value is treated as absent
		// and leaves the field blank.
		String user = AndroidsPrefs.getUsername(this, "");
		String ps = AndroidsPrefs.getPassword(this, "");
		final float scale = getResources().getDisplayMetrics().density;
		if (!"".equals(user))
			mUser.setText(user);
		if (!"".equals(ps))
			mPassword.setText(ps);
		this.autologin = ((CheckBox) findViewById(R.id.autologin));
		this.login_login_btn = ((Button) findViewById(R.id.login_login_btn));
		this.reger_btn = ((TextView) findViewById(R.id.regedit));
		this.forget = ((Button) findViewById(R.id.forget));
		this.clearuser = ((ImageButton) findViewById(R.id.clearusername));
		Auotlogin = AndroidsPrefs.getAuto(this, "1");
		if ("0".equals(Auotlogin)) {
			autologin.setChecked(true);
		}
		isresult = getIntent().getBooleanExtra("ismain", true);
		AndroidsPrefs.getUsername(this, "");
		AndroidsPrefs.getPassword(this, "");
		forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ThirdPasswordActivity.class);
				// CLEAR_TOP reuses an existing instance of the target screen and removes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reger_btn.setOnClickListener(new OnClickListener() {// 注册
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								RegeditActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
				});

		login_login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new thread; input checks run inside that thread and report
				// back through the handler.
				new LoginThread().start();
			}
		});
		qqlogin = (ImageButton) findViewById(R.id.qqlogin);
		weibologin = (ImageButton) findViewById(R.id.weibologin);
		clearusername = (ImageButton) findViewById(R.id.clearusername);
		// Builds the Weibo authorization info from the app key, the redirect address and the
		// requested permission scope.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		weibologin.setOnClickListener(new OnClickListener() {// 微博登陆
			@Override
			public void onClick(View view) {
				// logtype must be set before authorizing so that onActivityResult hands the SSO
				// result to mSsoHandler.
				logtype = 1;
				mSsoHandler.authorize(new AuthListener());
			}
		});
		clearusername.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mUser.setText("");
			}
		});
		qqlogin.setOnClickListener(new OnClickListener() {// qq登陆

			@Override
			public void onClick(View view) {
				view.getContext();
				// Marks the flow as QQ so onActivityResult forwards the result to loginListener,
				// and records the app id that ThirdLoginThread sends.
				logtype = 0;
				appid = Integer.parseInt(mAppid);
				onClickLogin();
			}
		});
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}
		// Runs last because it pads views that are looked up above, including back.
		initSystemBar();
		// Registers this screen with the application's activity list.
		CrashApplication.getInstance().addActivity(this);
	}

	/**
	 * With no valid QQ session it starts a login. With a valid one it logs out first and logs in
	 * again, so every click forces a fresh authorization whose result reaches loginListener.
	 */
	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			isServerSideLogin = false;
			Log.d("SDKQQAgentPref",
					"FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
				mTencent.logout(this);
				mTencent.login(this, "all", loginListener);
				isServerSideLogin = false;
				Log.d("SDKQQAgentPref",
						"FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
				return;
			}
			mTencent.logout(this);
			mTencent.login(this, "all", loginListener);
		}
	}

	/**
	 * Requests the QQ profile asynchronously once the session is valid and stores its nickname as
	 * the display name; a missing nickname stores an empty string, and errors or cancellation are
	 * ignored.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					String nickname = "";
					try {
						nickname = ((JSONObject) response).getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AndroidsPrefs.setName(LoginActivity.this, nickname);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * Handles a non-empty QQ login result: initOpenidAndToken stores the credentials and starts
	 * the server login, then the profile is fetched alongside it.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref",
					"AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * Shared QQ callback that rejects a null or empty JSON response with a failure dialog before
	 * handing the object to doComplete, which subclasses override.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(LoginActivity.this, "登录异常: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(LoginActivity.this, "取消登录");
			Util.dismissDialog();
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}
	/**
	 * Created as a field of an activity built on the main thread, so handleMessage runs on the UI
	 * thread. Code 1 shows a non-cancelable progress dialog, 2 reports success, 3 shows a failure
	 * dialog with sdsString, and 4 shows sdsString as a toast.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht=" + msg.what);
			switch (msg.what) {
			case 1:
				ShowProgress = ProgressDialog.show(LoginActivity.this, "请稍候..",
						"用户登录中..", true, false);
				break;
			case 2:// 登入成功的话
				if (ShowProgress != null) {
					ShowProgress.dismiss();
				}
				ToastUtil.showToastCenter(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
				// isresult picks the next step: open the main screen, or return to whoever started
				// the login.
				if (isresult) {
					MainActivity.startActivity(LoginActivity.this);
				} else
					finish();
				break;
			case 3:
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				// Reads sdsString when the message is handled, so it shows whatever text was last
				// stored there.
				alertProgress = new AlertDialog.Builder(LoginActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle("登录失败").setMessage(sdsString).create();
				alertProgress.show();
				break;
			case 4:
				ToastUtil.showToastCenter(LoginActivity.this, sdsString, Toast.LENGTH_SHORT);
				break;
			}

		}
	};

	/**
	 * Checks the input in a fixed order: empty user name, then "/" in the user name, then "/" in
	 * the password, then empty password. The first failure sends code 4 with its message; for
	 * example, user "a/b" shows the illegal-user-name toast and sends no request.
	 */
	class LoginThread extends Thread { // 本地登录

		public void run() {
			HttpClientExample htc = new HttpClientExample();
			if ("".equals(mUser.getText().toString().trim())) {
				sdsString = "请输入用户名";
				handler.sendEmptyMessage(4);
			} else if (mUser.getText().toString().trim().indexOf("/") >= 0) {
				sdsString = "非法的用户名";
				handler.sendEmptyMessage(4);
			} else if (mPassword.getText().toString().trim().indexOf("/") >= 0) {
				sdsString = "非法密码";
				handler.sendEmptyMessage(4);
			} else if ("".equals(mPassword.getText().toString().trim())) {
				sdsString = "请输入密码";
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(1);
				// The checks use trimmed text, but the password is hashed untrimmed, so
				// surrounding spaces change the hash. The body is single-quoted JSON text after
				// "json=", carrying the device details from Constants.
				String requestBody = "json={'username':'"
						+ mUser.getText().toString().trim() + "','userpassword':'"
						+ MD5.GetMD5Code(mPassword.getText().toString())
						+ "','usermobilephone':'" + Constants.phonenum
						+ "','imei':'" + Constants.imei + "','imsi':'"
						+ Constants.imsi + "','model':'" + Constants.model
						+ "','manufacturer':'" + Constants.manufacturer
						+ "','winsize':'" + Constants.winsize
						+ "','versioninfo':'" + Constants.versioninfo + "'" + ","
						+ "'uuid':'" + Constants.uuid + "'}";
				try {
					// Posts with a 30000 ms timeout; only status 200 is parsed, and any other
					// status puts the code, for example "500", into the failure dialog.
					HttpResponse post = htc.getPostMethod(Constants.URL
							+ "/loginapi.action", requestBody.getBytes(), 30000);
					if (post.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(post.getEntity());
						LoginAction _log = JsonUtils.fromJson(result, LoginAction.class);
						// A result of 0 means success. The CA-Token header is stored both in
						// LoginStatus and in preferences, and the LoginStatus fields are then
						// re-read from the preferences just written.
						if (_log.getResult() == 0) {
							LoginStatus.islogin = true;
							String cToken = post.getFirstHeader("CA-Token").getValue();
							LoginStatus.token = cToken;
							AndroidsPrefs.setToken(LoginActivity.this, cToken);
							AndroidsPrefs.setsubRole(LoginActivity.this, _log.getSupflag());
							AndroidsPrefs.setRole(LoginActivity.this, _log.getRoleid());
							AndroidsPrefs.setlogtype(LoginActivity.this, "2");
							AndroidsPrefs.setVendorid(LoginActivity.this, _log.getVendorid());
							AndroidsPrefs.setOpenid(LoginActivity.this, "");
							AndroidsPrefs.setUsername(LoginActivity.this, mUser
									.getText().toString().trim());
							AndroidsPrefs.setUserid(LoginActivity.this, _log.getUserid());
							AndroidsPrefs.setEmail(LoginActivity.this, _log.getEmail());
							AndroidsPrefs.setSex(LoginActivity.this, String.valueOf(_log.getGender()));
							AndroidsPrefs.setName(LoginActivity.this, String.valueOf(_log.getPetname()));
							LoginStatus.roleid = AndroidsPrefs.getRole(LoginActivity.this, 0);
							LoginStatus.supflag = AndroidsPrefs.getsubRole(LoginActivity.this, 0);
							LoginStatus.username = AndroidsPrefs.getUsername(LoginActivity.this, "");
							LoginStatus.userid = AndroidsPrefs.getUserid(LoginActivity.this, "");
							// Overrides the "2" stored above using the linked accounts: no Weibo
							// id and no QQ id gives "2", any Weibo id gives "1", and otherwise
							// "0". For example, an empty wbid with qqid "x" stores "0".
							if ("".equals(_log.getWbid())
									&& "".equals(_log.getQqid()))
								AndroidsPrefs.setlogtype(LoginActivity.this,
										"2");
							else if (!"".equals(_log.getWbid()))
								AndroidsPrefs.setlogtype(LoginActivity.this,
										"1");
							else
								AndroidsPrefs.setlogtype(LoginActivity.this,
										"0");
							handler.sendEmptyMessage(2);
						} else {
							// The server's "data does not exist" text is shown as a wrong user
							// name or password message.
							sdsString = _log.getFailInfo();
							if ("数据不存在".equals(sdsString))
								sdsString = "用户名或密码错误";
							handler.sendEmptyMessage(3);
						}
					} else {
						sdsString = String.valueOf(post.getStatusLine()
								.getStatusCode());
						handler.sendEmptyMessage(3);
					}

				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (HttpException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}
	}

	/**
	 * Sends the third-party token, openid, logtype (as the unquoted "thirdparty" number) and
	 * appid. Result 0 stores the profile like LoginThread, except that the login type comes from
	 * logtype and the display name is kept when the server's petname is empty. Result 2 with a
	 * "data does not exist" message means the account is unknown, so it opens ThereRegeditActivity
	 * with token, openid and logtype and finishes this screen. Any other outcome shows the failure
	 * dialog.
	 */
	class ThirdLoginThread extends Thread { // 第三方登录
		public void run() {
			HttpClientExample htc = new HttpClientExample();
			handler.sendEmptyMessage(1);
			String requestBody = "json={'token':'" + token + "','openid':'"
					+ openid + "','thirdparty':" + logtype + ",'appid':"
					+ appid + ",'usermobilephone':'" + Constants.phonenum
					+ "','imei':'" + Constants.imei + "','uuid':'"
					+ Constants.uuid + "'}";
			try {
				HttpResponse post = htc.getPostMethod(Constants.URL
						+ "thirdpartylogin.action", requestBody.getBytes(),
						30000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					LoginAction _log = JsonUtils.fromJson(result,LoginAction.class);
					if (_log.getResult() == 0) {
						LoginStatus.islogin = true;
						String cToken = post.getFirstHeader("CA-Token").getValue();
						LoginStatus.token = cToken;
						AndroidsPrefs.setlogtype(LoginActivity.this, String.valueOf(logtype));
						AndroidsPrefs.setVendorid(LoginActivity.this, _log.getVendorid());
						AndroidsPrefs.setOpenid(LoginActivity.this, openid);
						AndroidsPrefs.setOpenid(LoginActivity.this, openid);
						AndroidsPrefs.setToken(LoginActivity.this, cToken);
						AndroidsPrefs.setsubRole(LoginActivity.this, _log.getSupflag());
						AndroidsPrefs.setRole(LoginActivity.this, _log.getRoleid());
						AndroidsPrefs.setUsername(LoginActivity.this, _log.getUsername().trim());
						AndroidsPrefs.setUserid(LoginActivity.this, _log.getUserid());
						AndroidsPrefs.setEmail(LoginActivity.this, _log.getEmail());
						AndroidsPrefs.setSex(LoginActivity.this, String.valueOf(_log.getGender()));
						if (!"".equals(_log.getPetname()))
							AndroidsPrefs.setName(LoginActivity.this,String.valueOf(_log.getPetname()));
						LoginStatus.roleid = AndroidsPrefs.getRole(LoginActivity.this, 0);
						LoginStatus.supflag = AndroidsPrefs.getsubRole(LoginActivity.this, 0);
						LoginStatus.username = AndroidsPrefs.getUsername(LoginActivity.this, "");
						LoginStatus.userid = AndroidsPrefs.getUserid(LoginActivity.this, "");
						handler.sendEmptyMessage(2);
					} else if (_log.getResult() == 2) {
						if (_log.getFailInfo().indexOf("数据不存在") >= 0) {
							Intent intent = new Intent();
							intent.putExtra("token", token);
							intent.putExtra("openid", openid);
							intent.putExtra("logtype", logtype);
							intent.setClass(LoginActivity.this,ThereRegeditActivity.class);
							LoginActivity.this.startActivity(intent);
							LoginActivity.this.finish();
						} else {
							handler.sendEmptyMessage(3);
							sdsString = _log.getFailInfo();
							if ("数据不存在".equals(sdsString))
								sdsString = "用户名或密码错误";
						}

					} else {
						handler.sendEmptyMessage(3);
						sdsString = _log.getFailInfo();
						if ("数据不存在".equals(sdsString))
							sdsString = "用户名或密码错误";
					}
				} else {
					handler.sendEmptyMessage(3);
					sdsString = String.valueOf(post.getStatusLine().getStatusCode());
				}

			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (HttpException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Needs access_token, expires_in and openid all present and non-empty. A missing key throws a
	 * JSONException that is swallowed, so no server login starts. Otherwise it stores the values
	 * in the fields and in the SDK before starting ThirdLoginThread.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				this.token = token;
				this.openid = openId;
				mTencent.setAccessToken(this.token, expires);
				mTencent.setOpenId(this.openid);
				new ThirdLoginThread().start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (logtype == 1) {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} else if (logtype == 0) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes a View so it can be bound as a click handler; it closes the screen.
	 */
	public void login_back(View v) {
		this.finish();
	}

	/**
	 * Java picks this overload for a RegeditActivity argument; like the general overload below, it
	 * opens the login screen and finishes the caller.
	 */
	public static void startActivity(RegeditActivity regeditActivity) {
		Intent intent = new Intent(regeditActivity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		regeditActivity.startActivity(intent);
		regeditActivity.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 微博认证授权回调类。 1. SSO授权时，需要在onActivityResult中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2.
	 * 非SSO授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);
				token = mAccessToken.getToken();
				openid = mAccessToken.getUid();
				new Thread(new Runnable() {
					@Override
					public void run() {
						UsersAPI userAPI = new UsersAPI(LoginActivity.this,
								"YOUR_WEIBO_APP_KEY", mAccessToken);
						// The Weibo uid arrives as a string and is parsed to the long that
						// UsersAPI.show expects.
						long uid = Long.parseLong(mAccessToken.getUid());
						userAPI.show(uid, new SinaRequestListener());
					}
				}).start();
				new ThirdLoginThread().start();
			} else {
				String code = values.getString("code");
				Toast.makeText(LoginActivity.this, code + "code=",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "登录取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the Weibo screen name as the display name when the response is non-empty and parses
	 * to a user; every error callback is ignored.
	 */
	private class SinaRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					AndroidsPrefs.setName(LoginActivity.this, user.screen_name);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		public void onComplete4binary(ByteArrayOutputStream responseOS) {
		}

		public void onIOException(IOException e) {
		}

		public void onError(WeiboException e) {
		}

	}
}

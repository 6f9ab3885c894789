package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.entity.Records;
import com.garrofen.acscan.entity.WelComeAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.thread.CheckUpdateThread;
import com.garrofen.acscan.thread.GetUpdateMiniThread;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.AnimationController;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ServiceUtil;
import com.garrofen.acscan.zxing.CaptureActivity;
import com.garrofen.acscan.zxing.PreferencesActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnClickListener {

	private BadgeView badge = null;

	private static final String TAG = "LogTest";

	private long cancletime = 0;

	/**
	 * 友盟消息推送Push
	 */
	private PushAgent mPushAgent;

	public ProgressDialog ShowProgress;

	private int count = 0;

	/**
	 * 获取从后台返回的信息
	 */
	private WelComeAction _welAction = null;

	private ImageView _acscan;

	private ImageView _record;

	private RelativeLayout _loading;

	private ImageView _news;
	/**
	 * 升级链接及是否强制升级
	 */
	private String updateLink;
	private boolean updateForce;

	private FileHelper fl = null;

	private ImageView _message;

	private ImageView _setting;

	private String reason;

	private String messageurl = "get_message_page.action?type=1";

	private String newsurl = "get_message_page.action?type=0";

	/**
	 * 控制底部button 点击
	 */
	private boolean iscontain = false;

	private MessageInfoDaoService _mewService;

	private CheckUpdateThread thread;

	private AnimationController animationController = new AnimationController();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				isExit = false;
				break;

			case 1:

				getVersion();
				JSONObject jsonObj = (JSONObject) msg.obj;

				if (jsonObj != null) {
					updateLink = HttpUtil.safeGetJsonString(jsonObj, "Link");
					String desc = HttpUtil.safeGetJsonString(jsonObj, "Desc");
					updateForce = HttpUtil.safeGetJsonBool(jsonObj, "Force");
					View view = LayoutInflater.from(MainActivity.this).inflate(
							R.layout.dialog_update, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);

					final Button noupdate = (Button) view
							.findViewById(R.id.noupdate);

					final View divider = (View) view.findViewById(R.id.lines);

					Button update = (Button) view.findViewById(R.id.update);

					TextView updatemess = (TextView) view
							.findViewById(R.id.update_message);
					TextView titlediap = (TextView) view
							.findViewById(R.id.tv_dialog_message);
					if (desc != null) {
						updatemess.setText(desc);
					}

					final AlertDialog mAlertDialog = builder.create();
					noupdate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mAlertDialog.dismiss();
							// 暂不更新，记录关闭提示的时间
							AndroidsPrefs.setCancle(MainActivity.this, new Date()
									.getTime());
						}
					});
					update.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent browserIntent = new Intent(
									"android.intent.action.VIEW",
									Uri.parse(updateLink));
							browserIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(browserIntent);
							// 是否强制更新
							if (updateForce) {
								CrashApplication.getInstance().exit();
							} else {
								mAlertDialog.dismiss();
							}
						}
					});
					boolean isneed = isneedupdate(getVersion(), Constants.minver);
					if (isneed) {
						titlediap.setText("版本升级");
						updatemess.setText("该版本已不支持,请升级");
						updateForce = true;
					}
					if (!updateForce) {
						noupdate.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
					} else {
						noupdate.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
					}
					if (cancletime == 0) {
						mAlertDialog.show();
						Window window = mAlertDialog.getWindow();
						window.setContentView(view);
						mAlertDialog.setCanceledOnTouchOutside(false);
						mAlertDialog.setCancelable(false);
					} else if ((new Date().getTime() - cancletime) >= 14 * 24 * 60 * 60 * 1000L) {

						mAlertDialog.show();
						Window window = mAlertDialog.getWindow();
						window.setContentView(view);
						mAlertDialog.setCanceledOnTouchOutside(false);
						mAlertDialog.setCancelable(false);
					} else if (updateForce) {
						mAlertDialog.show();
						Window window = mAlertDialog.getWindow();
						window.setContentView(view);
						mAlertDialog.setCanceledOnTouchOutside(false);
						mAlertDialog.setCancelable(false);
					}
				}

				break;

			case 5:
				alertProgress = new AlertDialog.Builder(MainActivity.this)
						// 设置对话框的图标
						.setIcon(getResources().getDrawable(
								R.drawable.login_error_icon))
						// 设置对话框的标题
						.setTitle("数据更新异常")
						// 设置对话框显示的内容
						.setMessage(reason)
						.create();
				_welAction = new WelComeAction();
				alertProgress.show();
				break;
			case 6:
				if (alertProgress != null) {
					alertProgress.dismiss();
				}
				break;
			case 7:
				if (alertProgress != null) {
					alertProgress.dismiss();
				}
				animationController.fadeOut(_loading, 1000, 500);
				break;
			case 8:
				updateDateNum();
				break;
			case 10:
				JSONObject jsonObj2 = (JSONObject) msg.obj;
				if (jsonObj2 != null) {
					// 当前最小版本
					Constants.minver = HttpUtil.safeGetJsonString(jsonObj2, "minver");
				}
				thread = new CheckUpdateThread(handler, MainActivity.this);
				thread.start();
				break;
			default:
				break;
			}
		}
	};

	public AlertDialog alertProgress;

	public boolean isneedupdate(String currentVersion, String minversion) {
		if (!"0.0.0".equals(minversion)) {
			int comparison = VersionComparison(minversion, currentVersion);
			if (comparison > 0) {
				// 需要更新
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
			if (isExit) {
				finish();
			}
		}
	}

	public static final String TAG_EXIT = "exit";

	// 获取当前的版本号
	private String getVersion() {
		String versionNames;
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNames = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionNames = "0.0.0";
		}
		return versionNames;
	}

	/**
	 *设置未读消息条数
	 */
	private void updateDateNum() {
		if (count > 0) {
			badge.setVisibility(View.VISIBLE);
			badge.setTargetView(_message);
			badge.setBadgeCount(count);
		}
	}

	/**
	 * 退出程序
	 */

	boolean isExit = false;

	public void exit() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出",
					Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			CrashApplication.getInstance().exit();
		}
	}

	@SuppressLint("NewApi")
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		_acscan = (ImageView) findViewById(R.id.ascanbutton);
		_acscan.setOnClickListener(this);

		_message = (ImageView) findViewById(R.id.message);
		_message.setOnClickListener(this);

		_record = (ImageView) findViewById(R.id.record);
		_record.setOnClickListener(this);

		_setting = (ImageView) findViewById(R.id.setting);
		_setting.setOnClickListener(this);

		_news = (ImageView) findViewById(R.id.news);
		_news.setOnClickListener(this);

		_loading = (RelativeLayout) findViewById(R.id.imageidload);

	}

	private String prodiString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 首先判断是否需要填写最新信息
		int info = AndroidsPrefs.getIsinfo(this, 0);
		initUM();
		if (info == 0) {
			Intent intent = new Intent();
			intent.setClass(this, Insinfo.class);
			startActivity(intent);
			finish();
		} else {
			// 获取控件
			initWidget();
			// 获取上次关闭更新提示的时间
			cancletime = AndroidsPrefs.getCancle(this, 0);
			/**
			 * 获取更新信息接口
			 */
			GetUpdateMiniThread updateThread = new GetUpdateMiniThread(handler,
					this);
			updateThread.start();

			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			float density = this.getResources().getDisplayMetrics().density;
			// 获取 uuid
			Constants.uuid = AndroidsPrefs.getUUid(this, "");
			if ("".equals(Constants.uuid)) {
				String uuidString = UUID.randomUUID().toString().replaceAll("-",
						"");

				uuidString = uuidString.substring(0, 8) + "-"
						+ uuidString.substring(8, 12) + "-"
						+ uuidString.substring(12, 16) + "-"
						+ uuidString.substring(16, 32);
				Constants.uuid = uuidString;
				AndroidsPrefs.setUUid(this, uuidString);
			}

			prodiString = "Product Model: " + Build.MODEL + ","
					+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ","
					+ Build.MANUFACTURER + "," + Build.DISPLAY;
			Constants.imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			Constants.phonenum = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getLine1Number();

			int width = mDisplayMetrics.widthPixels;
			int height = mDisplayMetrics.heightPixels;
			Constants.width = width;
			Constants.height = height;
			Constants.winsize = String.valueOf(width) + "*"
					+ String.valueOf(height);
			Constants.model = Build.MODEL;
			Constants.manufacturer = Build.MANUFACTURER;
			Constants.versioninfo = Build.VERSION.SDK;
			Constants.imsi = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();

			// 初始状态已经退出,判读用户是否已经退出
			LoginStatus.token = AndroidsPrefs.getToken(this, "");
			LoginStatus.roleid = AndroidsPrefs.getRole(this, 0);
			LoginStatus.supflag = AndroidsPrefs.getsubRole(this, 0);
			LoginStatus.username = AndroidsPrefs.getUsername(this, "");
			LoginStatus.userid = AndroidsPrefs.getUserid(this, "");

			_mewService = new MessageInfoDaoService(this);
			if ("".equals(LoginStatus.token)) {
				// 未登录的本地与登录的账户需要在用户信息返回成功之后才允许操作
				LoginStatus.islogin = false;
				LoginStatus.roleid = 0;
			} else {
				FileHelper fileHelper = new FileHelper(this);
				try {
					fileHelper.createSDFile(LoginStatus.username);
				} catch (IOException e) {
					e.printStackTrace();
				}
				LoginStatus.islogin = true;

			}

			// 数据加载完后第一次不显示加载布局
			Bundle extras = getIntent().getExtras();
			boolean isfirst = false;
			if (extras != null) {
				isfirst = extras.getBoolean("first", false);
			}
			if (isfirst) {
				_loading.setVisibility(View.GONE);
			}

			fl = new FileHelper(this);
			try {
				fl.createSDFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			float dni = mDisplayMetrics.density;
			Constants.dni = dni;
			badge = new BadgeView(this);

			AlarmClock();

			Intent intent = getIntent();
			boolean needStart = intent.getBooleanExtra("needstart", true);
			if (needStart == false) {
				// 加载圈设置为不显示
				_loading.setVisibility(View.GONE);
			}

			// 开始获取用户信息
			new mianThread().start();
			CrashApplication.getInstance().addActivity(this);

		}
	}

	private void AlarmClock() {
		ServiceUtil.invokeTimerPOIService(this);
	}

	private void initUM() {
		// 开启和调用pushSDK相关
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				Constants.uuid = mPushAgent.getRegistrationId();
				AndroidsPrefs.setUUid(MainActivity.this, Constants.uuid);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		initImageForWidth();
	}

	public void initImageForWidth() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setClassName(this, PreferencesActivity.class.getName());
			startActivity(intent);
			break;
		case R.id.menu_exit:
			showExitDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		new messageThread().start();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 开始高拍云检
		case R.id.ascanbutton:

			Intent scanintent = new Intent();
			scanintent.setClass(this, CaptureActivity.class);
			startActivity(scanintent);

			break;
		// 个人和团队记录显示

		case R.id.record:

			if (iscontain) {
				Intent recintent = new Intent();

				if (LoginStatus.islogin
						&& ((LoginStatus.roleid == 2) || (LoginStatus.roleid == 3 && LoginStatus.supflag == 1))) {
					recintent.setClass(MainActivity.this,
							NewRecordActivity.class);

				} else {
					// 其他用户跳转到记录页面
					recintent.setClass(this, RecordActivity.class);
				}

				startActivity(recintent);
			}
			break;
		// 新闻页面
		case R.id.news:
			if (iscontain) {
				String brourl = Constants.URL + newsurl;
				Intent intent2 = new Intent();
				intent2.putExtra("url", brourl);
				intent2.putExtra("name", "新闻知识");
				intent2.putExtra("first", true);

				intent2.setClass(this, BrowserNewZiXuanActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.message:
			badge.setVisibility(View.GONE);
			Intent intent2 = new Intent();
			intent2.setClass(this, MessageActivity.class);
			startActivity(intent2);
			break;
		// 设置页面
		case R.id.setting:
			if (iscontain) {
				Intent setintent = new Intent();
				setintent.setClass(this, SettingActivity.class);
				startActivity(setintent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键两次退出
			exit();

			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 直接退出直接杀掉进程
	 */
	private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认退出");
		dialog.setMessage("确认是否立即退出云检？");
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(home);

						MobclickAgent.onKillProcess(MainActivity.this);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.setCancelable(true).show();

	}

	/*
	 * 重新刷新所有页面
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("first", true);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	// 获取用户信息和提示
	class mianThread extends Thread {
		@SuppressWarnings("deprecation")
		public void run() {

			iscontain = false;
			handler.sendEmptyMessage(3);
			try {
				HttpClientExample ht = new HttpClientExample();
				// 封装参数
				String requestBody = "json={'username':'"
						+ LoginStatus.username + "','roleid':'"
						+ LoginStatus.roleid + "','usermobilephone':'"
						+ Constants.phonenum + "','imei':'" + Constants.imei
						+ "','imsi':'" + Constants.imsi + "','model':'"
						+ Constants.model + "','manufacturer':'"
						+ Constants.manufacturer + "','winsize':'"
						+ Constants.winsize + "','versioninfo':'"
						+ Constants.versioninfo + "','uuid':'" + Constants.uuid
						+ "'}";

				HttpResponse post = ht.getPostMethod(
						Constants.URL + "/app_welcomeapi.action",
						requestBody.getBytes(), 30000);
				if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 返回结果
					String result = EntityUtils.toString(post.getEntity());

					if (result.indexOf("Result") >= 0) {
						_welAction = JsonUtils.fromJson(result, WelComeAction.class);
						if (_welAction.getResult() == 0) {
							handler.sendEmptyMessage(4);
							newsurl = _welAction.getNews_tips_link();
							messageurl = _welAction.getEmergency_msg_link();
						} else if (_welAction.getResult() == 4) {
							// 未登录和用户被禁用状态
							handler.sendEmptyMessage(4);
							LoginStatus.initUnLogin();
							AndroidsPrefs.LogOut(MainActivity.this);
						} else {
							reason = _welAction.getFailInfo();
							handler.sendEmptyMessage(5);
							// 服务器返回 校验异常
							// 初始化相应的状态参数
							LoginStatus.initUnLogin();
							// 清除本地用户登录信息
							AndroidsPrefs.LogOut(MainActivity.this);
						}
					} else {
						reason = "用户数据返回异常!";
						handler.sendEmptyMessage(5);
						LoginStatus.initUnLogin();
						AndroidsPrefs.LogOut(MainActivity.this);
					}
				} else {
					LoginStatus.initUnLogin();
					AndroidsPrefs.LogOut(MainActivity.this);

					reason = String.valueOf(post.getStatusLine().getStatusCode());
					handler.sendEmptyMessage(5);

				}

			} catch (IOException e) {
				reason = "网络连接异常!";
				handler.sendEmptyMessage(5);

				LoginStatus.initUnLogin();
				AndroidsPrefs.LogOut(MainActivity.this);
			} catch (HttpException e) {
				_welAction = new WelComeAction();
				reason = "网络连接异常!";
				e.printStackTrace();
			} finally {
				iscontain = true;
				handler.sendEmptyMessage(7);

			}
		}
	}

	// 查询未读消息数量
	class messageThread extends Thread {
		@SuppressWarnings("deprecation")
		public void run() {
			int unreadNum = 0;
			String lasttime = AndroidsPrefs.getlasttime(MainActivity.this,
					"2017-01-01 00:00:00");
			HttpClientExample htc = new HttpClientExample();
			String requestBody = "flag=1&idfa=" + Constants.uuid
					+ "&lasttime=" + URLEncoder.encode(lasttime);
			try {
				HttpResponse post = htc.getPostMethod(Constants.URL
						+ "/getUnreadNewsNum.action", requestBody.getBytes(),
						30000);
				if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 返回结果
					String result = EntityUtils.toString(post.getEntity());
					Records _log = JsonUtils.fromJson(result, Records.class);
					if (_log.getResult() == 0) {
						unreadNum = _log.getUnreadNum();
					} else {
						unreadNum = 0;
					}
				}
			} catch (IOException e) {

			} catch (HttpException e) {
				e.printStackTrace();
			}

			count = _mewService.getCount() + unreadNum;
			// 显示未读消息数
			handler.sendEmptyMessage(8);
		}
	}

	/*
	 * 比较两个带.字符串的大小，v1>v2返回1，v1=v2返回0 ,v1<v2返回-1

	 例如version1 ="1.3.0" ;version2 ="1.2.4"
	 依据"."将version1split成字符串数组 {"1","3","0"} 长度为3
	 依据"."将version2split成字符串数组 {"1","2","4"} 长度为3

	 循环读取每个数组的元素，依次比较数组中每个元素的大小，直到元素不等或循环结束

	 */
	public static int VersionComparison(String version1, String version2) {
		if (version1.equals(version2)) {

			return 0;
		}

		String[] version1Array = version1.split("\\.");

		String[] version2Array = version2.split("\\.");

		int index = 0;

		int diff = 0;

		int minLen = Math.min(version1Array.length, version2Array.length);// 取最小长度值

		while (index < minLen

				&& (diff = Integer.parseInt(version1Array[index])

				- Integer.parseInt(version2Array[index])) == 0) {

			index++;

		}

		if (diff == 0) {

			for (int i = index; i < version1Array.length; i++) {

				if (Integer.parseInt(version1Array[i]) > 0) {

					return 1;

				}

			}

			for (int i = index; i < version2Array.length; i++) {

				if (Integer.parseInt(version2Array[i]) > 0) {

					return -1;

				}

			}

			return 0;

		} else {

			return diff > 0 ? 1 : -1;

		}

	}

	/**
	 * 获取 '.' 前面的数字
	 *
	 * @param str    版本号
	 * @param indexA
	 * @return
	 */
	public static int[] getValue(String str, int indexA) {
		// 即 返回：最终值（若版本号为0.12.3则分别取得0、12、3）
		// 最终值
		StringBuilder sb = new StringBuilder();
		// value_index[0]存储最终值，value_index[1]存储'.'的下标位置（无'.'时为字符串长度）
		int[] value_index = new int[2];
		for (; indexA < str.length() && str.charAt(indexA) != '.'; indexA++) {
			sb.append(str.charAt(indexA));
		}
		value_index[0] = Integer.parseInt(sb.toString());
		value_index[1] = indexA;
		return value_index;
	}

}

/*
 * Shows the app's about screen: the installed version, entries that open the feedback, how-to and
 * legal screens, a bottom dialog that copies a fixed string to the clipboard, and a manual update
 * check. A tap on either update entry shows a progress dialog and starts GetUpdateMiniThread with
 * the shared handler. A what-10 reply stores the minimum version in Constants.minver and starts
 * CheckUpdateThread, whose what-1 reply carries the update details. The handler treats
 * updatethread as a gate, so once onDestroy nulls it, replies that arrive later are dropped.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garrofen.acscan.thread.CheckUpdateThread;
import com.garrofen.acscan.thread.GetUpdateMiniThread;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ToastUtil;

import java.util.Date;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AboutActivity extends Activity implements OnClickListener {
	/**
	 * Created by showProgressDialog and dismissed by the handler on the first reply of any kind,
	 * including the what-10 reply that goes on to start the second thread.
	 */
	private ProgressDialog pDialog;
	private CheckUpdateThread thread;
	/**
	 * Non-null from the first update tap until onDestroy; while it is null the handler ignores
	 * every message.
	 */
	private GetUpdateMiniThread updatethread;
	private Button back;
	private TextView lawTextView, titleid, versionView, updateView;
	private TextView _qqmessage;
	private RelativeLayout _updatelay,_lawlay,_howuser,_listViewDrawer;
	private ImageView point;
	private ImageView _arrowid;
	/**
	 * Set by the handler from the reply's Link and Force keys and read by the update button only
	 * when tapped; updateForce is also set true when the installed version is below the minimum.
	 */
	private String updateLink;
	private boolean updateForce;

	/**
	 * 启动关于页面，并结束当前Activity
	 * 
	 * @param activity 当前Activity
	 */
	public static void startActivity(Activity activity) {
		// CLEAR_TOP makes an AboutActivity already in the task come to the front by closing the
		// activities above it; the calling activity is finished either way.
		Intent intent = new Intent(activity, AboutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * handler 用来接收消息，来刷新ui
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before any update tap, or after onDestroy, are ignored.
			if (updatethread != null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// 10 carries the minimum-version reply, 1 the update details (null means none), 2
				// a failed check and -1 a network error.
				switch (msg.what) {
				case 1:
					final JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						updateLink = HttpUtil.safeGetJsonString(jsonObj, "Link");
						updateForce = HttpUtil.safeGetJsonBool(jsonObj, "Force");
						final String desc = HttpUtil.safeGetJsonString(jsonObj,"Desc");
						final View view = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_update,null);
						AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
						final Button noupdate = (Button) view.findViewById(R.id.noupdate);
						final View view2 = view.findViewById(R.id.lines);
						Button update = (Button) view.findViewById(R.id.update);
						final TextView updatemess = (TextView) view.findViewById(R.id.update_message);
						if (desc != null) {
							updatemess.setText(desc);
						}
						String provchannel = getVersion();
						// True when the minimum version is greater than the installed one. For
						// example, minver "2.1" with installed "2.1.0" compares as 0, so no upgrade
						// is forced.
						boolean isneed = isneedupdate(provchannel,Constants.minver);
						// The dialog starts from a bare builder; its window content is replaced
						// with the inflated view right after show(), so the custom layout stands
						// in for the default alert layout.
						final AlertDialog mAlertDialog = builder.create(); 
						noupdate.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								mAlertDialog.dismiss();
								// Stores the time the user declined, in epoch milliseconds,
								// through AndroidsPrefs.
								AndroidsPrefs.setCancle(AboutActivity.this,new Date().getTime());
							}
						});
						update.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse(updateLink));
								startActivity(browserIntent);
								mAlertDialog.dismiss();
								// A forced update asks the application to exit after opening the
								// link, so the old version cannot keep running.
								if (updateForce) {
									CrashApplication.getInstance().exit();
								}
							}
						});
						TextView titlediap = (TextView) view.findViewById(R.id.tv_dialog_message);
						// Falling below the minimum overrides the server's description and Force
						// flag.
						if (isneed) {
							titlediap.setText("版本升级");
							updatemess.setText("该版本已不支持,请升级");
							updateForce = true;
						}
						// A forced update hides the decline button and the divider line beside it,
						// leaving update as the only way out.
						if (!updateForce) {
							noupdate.setVisibility(View.VISIBLE);
							view2.setVisibility(View.VISIBLE);
						} else {
							noupdate.setVisibility(View.GONE);
							view2.setVisibility(View.GONE);
						}
						mAlertDialog.show();
						mAlertDialog.getWindow().setContentView(view);
						mAlertDialog.setCanceledOnTouchOutside(false);
						// With back and outside taps disabled, only the dialog's own buttons can
						// close it.
						mAlertDialog.setCancelable(false);
					} else {
						ToastUtil.showToastCenter(AboutActivity.this,"目前已是最新版本", Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					new AlertDialog.Builder(AboutActivity.this).setTitle(R.string.prompt).setMessage("检查新版本失败")
							.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).setCancelable(false).show();
					break;
				case 10:
					final JSONObject jsonObj2 = (JSONObject) msg.obj;
					if (jsonObj2 != null) {
						// If the reply is null, Constants.minver keeps its earlier value, but the
						// second check still starts.
						final String mini = HttpUtil.safeGetJsonString(jsonObj2, "minver");
						Constants.minver = mini;
					}
					thread = new CheckUpdateThread(handler, AboutActivity.this);
					thread.start();
					break;
				case -1:
					new AlertDialog.Builder(AboutActivity.this).setTitle(R.string.prompt).setMessage(R.string.network_error)
							.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).setCancelable(false).show();
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersion() {

		// Returned if the package lookup throws; getVersionName falls back to "1.0.0" instead.
		String version = "0.0.0"; // 默认 0.0.0
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	//  1  -1  0 类似compareto
	public static int VersionComparison(String version1, String version2)   {
		// Identical strings are equal even when a part is not numeric; otherwise every part must
		// parse as an int or NumberFormatException is thrown.
		if(version1.equals(version2))   {
			return 0;
		}
		String[] version1Array = version1.split("\\.");
		String[] version2Array = version2.split("\\.");
		int index = 0;
		// 获取最小长度值
		int minLen = Math.min(version1Array.length, version2Array.length);
		int diff = 0;
		// 循环判断每位的大小
		while (index < minLen && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0)   {
			index ++;
		}
		
		// The common parts matched, so any extra non-zero part decides: "1.2.1" against "1.2"
		// returns 1, while "1.2.0" against "1.2" returns 0.
		if(diff == 0)   {
			// 如果位数不一致，比较多余位数
			for (int i = index; i < version1Array.length; i++)   {
		           if(Integer.parseInt(version1Array[i]) > 0)   {
		                return 1;
		           }
		         }
		 
		         for (int i = index; i < version2Array.length; i++)   {
		           if(Integer.parseInt(version2Array[i]) > 0)   {
		             return -1;
		           }
		         }
		 
		         return 0;
			
			
		}else   {
			// Only the sign of the first difference matters, not its size.
			return diff > 0 ? 1 : -1;
		}
		
	}

	/**
	 * Reads the digits from index up to the next dot or the end of the string. For "12.3" at index
	 * 0 it returns {12, 2}: the value and the position of the dot. The caller can step past the
	 * dot to read the next part, and an empty part throws NumberFormatException.
	 */
	public static int[] getValue(String version, int index)   {
	    int[] value_index = new int[2];
	    StringBuilder sb = new StringBuilder();

	    while (index < version.length() && version.charAt(index) != '.')   {
	      sb.append(version.charAt(index));
	      index ++;
	    }

	    value_index[0] = Integer.parseInt(sb.toString());
	    value_index[1] = index;

	    return value_index;
	}
	/**
	 * A minimum of "0.0.0" means no minimum is set. Only a version below the minimum needs an
	 * update, so installed "1.2.0" with minimum "1.2" returns false.
	 */
	public boolean isneedupdate(String cverion,String minversion ){
		boolean z = false;
		if (!"0.0.0".equals(minversion)) {
			// The minimum is passed first, so a positive result means the minimum is higher than
			// the installed version.
			int ks = VersionComparison(minversion, cverion);
			if (ks > 0) {
				z=true;
			}
		}
		return z;
	}

	private void initSystemBar() {  
        // Below KitKat, only the alpha reset at the end runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
           SystemBarTintManager tintManager = new SystemBarTintManager(this);
               setTranslucentStatus(true);
               tintManager.setStatusBarTintEnabled(true);
               tintManager.setStatusBarTintResource(R.color.titlebar);
           //获取到状态栏的高度
               int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
               // The title bar grows by the status-bar height, and its title, back button and
               // arrow get the same top padding. Their content then sits below the translucent
               // status bar while the bar's color shows behind it.
               RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) _listViewDrawer.getLayoutParams(); 
               linearParams.height+=height;
               _listViewDrawer.setLayoutParams(linearParams); 
           titleid.setPadding(0,height,0,0);
           back.setPadding(0,height,0,0);
           _arrowid.setPadding(0,height,0,0);
        }
        // Forces the title bar background fully opaque (255 is the maximum alpha).
        _listViewDrawer.getBackground().setAlpha(255);
    }
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        // Sets or clears only the translucent-status bit, leaving the window's other flags as they
        // were.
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
		// Every view used by initSystemBar (title bar, title, back button, arrow) is looked up
		// before that call near the end of this method; called earlier, it would find those fields
		// still null.
		setContentView(R.layout.activity_about2);
		_listViewDrawer=(RelativeLayout)findViewById(R.id.titlebar);
		titleid=(TextView)findViewById(R.id.titieid);
		_arrowid=(ImageView)findViewById(R.id.arrowid);
		updateView = (TextView) findViewById(R.id.checkupdate);
		_updatelay=(RelativeLayout)findViewById(R.id.updateText);
		_lawlay=(RelativeLayout)findViewById(R.id.lawidText);
		_howuser=(RelativeLayout)findViewById(R.id.howuser);
		versionView = (TextView) findViewById(R.id.versioninfo);
		_qqmessage = (TextView) findViewById(R.id.qqmessage);
		findViewById(R.id.serr).setOnClickListener(this);
		//小红点
		point = (ImageView)findViewById(R.id.mypoint);
		updateView.setClickable(true);
		updateView.setFocusable(true);
		_howuser.setOnClickListener(this);
		updateView.setOnClickListener(this);
		_updatelay.setOnClickListener(this);
		_lawlay.setOnClickListener(this);
		_qqmessage.setOnClickListener(this);
		//返回
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//意见反馈
		lawTextView = (TextView) findViewById(R.id.lawTextView);
		lawTextView.setClickable(true);
		lawTextView.setFocusable(true);
		lawTextView.setOnClickListener(this);
		// 有更新时显示小红点
		if(LoginStatus.isupdate){
			point.setVisibility(View.VISIBLE);
		}
		//版本信息
		String version = getVersionName();
		versionView.setText("当前版本:"+version);
		//系统适配样式
		initSystemBar();
		// Registers this activity with the same application object whose exit() a forced update
		// calls.
		CrashApplication.getInstance().addActivity(this);
	}

	/**
	 * 显示检查更新的进度对话框
	 */
	private void showProgressDialog() {
		// Each update tap builds a new dialog and overwrites this reference, which the handler
		// then dismisses.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(R.string.prompt);
		pDialog.setMessage("正在检查更新中，请稍后...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(false);
		pDialog.show();
	}
	//获取当前版本名
	private String getVersionName() {
		//获取packagemanager的实例 
		PackageManager packageManager = getPackageManager();
		// Returned only when the package lookup throws NameNotFoundException.
		String version = "1.0.0";
		//getPackageName()是你当前类的包名，0表示不附加标志
		PackageInfo packInfo;
		try {
		packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		version =packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
		}

	@Override
	public void onClick(View v) {
		// Two views each open feedback, and two each start the update check, so either can be
		// tapped.
		switch (v.getId()) {
		case R.id.lawidText:
			Intent intent = new Intent(this,SuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.lawTextView:
			intent = new Intent(this,SuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.howuser:
			intent = new Intent(this,HowActivity.class);
			startActivity(intent);
			break;
		case R.id.serr:
			intent = new Intent(this,LawActivity.class);
			intent.putExtra("justDisplay", true);
			startActivity(intent);
			break;
		case R.id.updateText:
			// 检查更新判断是否更新
			showProgressDialog();
			// Each tap starts a fresh thread and replaces the reference; the handler only checks
			// that the reference is non-null.
			updatethread = new GetUpdateMiniThread(handler, this);
			updatethread.start();
			break;
		case R.id.checkupdate:
			// 检查更新判断是否更新
			showProgressDialog();
			updatethread = new GetUpdateMiniThread(handler, this);
			updatethread.start();
			break;
		case R.id.qqmessage:
			// 底部弹窗，可复制QQ号
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_qq);
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams p = window.getAttributes();
			// Constants.width sets the dialog width in pixels, the window's layout-params unit.
			p.width = Constants.width;
			window.setAttributes(p);
			Button tv_button = (Button) window.findViewById(R.id.copy);
			Button tv_canle = (Button) window.findViewById(R.id.cancle);
			tv_canle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			tv_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses the ClipData clipboard on API levels above HONEYCOMB, and the older
					// text clipboard otherwise.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text", "123456789");
						c.setPrimaryClip(clip);
					} else {
						((android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText("123456789");
					}
					Toast.makeText(AboutActivity.this, "已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
					alertDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so MobclickAgent records when the page is
		// open and for how long.
		MobclickAgent.onPageStart("AboutActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		System.out.println("---------------onDestroy---------------");
		// Clearing updatethread shuts the handler's gate; neither thread is stopped here.
		thread = null;
		updatethread = null;
		super.onDestroy();
	}
}

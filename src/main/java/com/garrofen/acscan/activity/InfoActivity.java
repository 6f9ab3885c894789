/*
 * Edits one field of the signed-in user's profile (nickname, gender or email, chosen by the
 * integer "key" extra as 0, 1 or 2) and sends the whole profile to the server. onCreate loads the
 * current values from AndroidsPrefs into the gender, email and name fields. It then shows either
 * the text row or the two radio rows for that type. Radio taps change gender, and the commit
 * button starts an UpdateThread that validates, builds the request and posts it. The thread
 * reports back only through handler messages 1 to 4, with sdsString carrying the text for messages
 * 3 and 4.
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
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class InfoActivity extends Activity implements View.OnClickListener {
	private Button _back;
	private RelativeLayout _infolay;
	private LinearLayout radiolay;
	private RelativeLayout _manlay;
	private RelativeLayout _womanlay;
	private TextView _titlename;
	private TextView _infoname;
	private TextView _infovalue;
	private Button _commit;
	private ImageView _man;
	private ImageView _woman;
	/**
	 * Which field is being edited: 0 nickname, 1 gender, 2 email. For any other value initSatates
	 * leaves both layouts as the layout file sets them.
	 */
	private int type = 0;
	/**
	 * Current profile values: loaded from preferences in onCreate, changed by radio taps or the
	 * update thread, and sent together in every request.
	 */
	String gender = "";
	String email = "";
	String name = "";
	public ProgressDialog ShowProgress;
	/**
	 * Created while the activity is constructed on the main thread, so messages run there;
	 * UpdateThread posts to it instead of touching dialogs itself. Message 1 opens the progress
	 * dialog, 2 reports success, 3 shows a failure dialog, 4 shows a validation toast.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht=" + msg.what);
			switch (msg.what) {
			case 1:
				ShowProgress = ProgressDialog.show(InfoActivity.this, "请稍候..",
						"用户信息修改中..", true, false);
				break;
			case 2:
				if (ShowProgress != null) {

					ShowProgress.dismiss();

				}
				// Writes the same three values the thread already stored after result 0, then
				// opens MeActivity through its static starter.
				updateInfo();
				Toast.makeText(InfoActivity.this, "信息修改成功!", Toast.LENGTH_LONG)
						.show();
				MeActivity.startActivity(InfoActivity.this);

				break;
			case 3:
				if (ShowProgress != null && ShowProgress.isShowing()) {
					ShowProgress.dismiss();
				}
				// sdsString holds the server's fail text or, for a non-200 reply, the status code
				// as text, e.g. "500".
				alertProgress = new AlertDialog.Builder(InfoActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle("信息修改失败").setMessage(sdsString).create();
				alertProgress.show();
				break;
			case 4:
				ToastUtil.showToastCenter(InfoActivity.this, sdsString, Toast.LENGTH_SHORT);
				break;
			}

		}

		private void updateInfo() {
			AndroidsPrefs.setSex(InfoActivity.this, gender);
			AndroidsPrefs.setEmail(InfoActivity.this, email);
			AndroidsPrefs.setName(InfoActivity.this, name);

		}
	};

	public AlertDialog alertProgress;
	private String sdsString;
	private RelativeLayout _listViewDrawer;// 标题的View
	private TextView titleid;// 标题
	private ImageView _arrowid;
	private boolean isauto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meinfo);
		// A missing extra defaults to 0, the nickname editor.
		type = getIntent().getIntExtra("key", 0);
		_infolay = (RelativeLayout) this.findViewById(R.id.infolay);
		radiolay = (LinearLayout) this.findViewById(R.id.radolay);
		_manlay = (RelativeLayout) this.findViewById(R.id.manlay);
		_womanlay = (RelativeLayout) this.findViewById(R.id.womanlay);
		_back = (Button) this.findViewById(R.id.back);
		_back.setOnClickListener(this);
		_commit = (Button) this.findViewById(R.id.commitsd);
		_commit.setOnClickListener(this);
		_manlay.setOnClickListener(this);
		_womanlay.setOnClickListener(this);

		_titlename = (TextView) this.findViewById(R.id.titlename);
		_infoname = (TextView) this.findViewById(R.id.infoname);
		_infovalue = (TextView) this.findViewById(R.id.editview);

		_man = (ImageView) this.findViewById(R.id.cai);
		_woman = (ImageView) this.findViewById(R.id.female);
		// An empty string is the default when nothing was stored; initSatates and the validation
		// treat "" as unset.
		gender = AndroidsPrefs.getsex(this, "");
		email = AndroidsPrefs.getEmail(this, "");
		name = AndroidsPrefs.getName(this, "");
		_listViewDrawer = (RelativeLayout) this
				.findViewById(R.id.login_top_layout);
		titleid = (TextView) this.findViewById(R.id.titlename);
		_arrowid = (ImageView) this.findViewById(R.id.arrowid);
		// Needs name, email and the views above to be set first.
		initSatates(type);
		initSystemBar();
		 CrashApplication.getInstance().addActivity(this);
	}

	/**
	 * On KitKat and later the window draws under a translucent status bar tinted with
	 * R.color.titlebar. The header grows by the statusbar dimen, and its title, back, arrow and
	 * commit views get that height as top padding. E.g. a 48px header with a 25px dimen becomes
	 * 73px, with text starting 25px down. On every version the header background is then made
	 * fully opaque (alpha 255).
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			int height = getResources().getDimensionPixelSize(
					R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams();
			linearParams.height += height;
			_listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			_back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
			_commit.setPadding(0, height, 0, 0);
		}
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

	/**
	 * Types 0 and 2 show the text row, with a hint when the stored value is empty and the value
	 * prefilled otherwise. Type 1 shows the radio rows and marks the stored choice: "0" marks the
	 * man row, "1" the woman row, and any other value neither.
	 */
	private void initSatates(int type) {
		switch (type) {
		case 0:
			_infolay.setVisibility(View.VISIBLE);
			radiolay.setVisibility(View.GONE);
			_titlename.setText("昵称");
			_infoname.setText("昵    称:");
			if ("".equals(name)) {
				_infovalue.setHint("  " + "请输入昵称");
			} else {
				_infovalue.setText(name);
			}
			break;
		case 1:
			_titlename.setText("性别");
			_infolay.setVisibility(View.GONE);
			radiolay.setVisibility(View.VISIBLE);
			// Reads preferences again rather than the gender field; both hold the same value at
			// this point.
			String sex = AndroidsPrefs.getsex(this, "");
			if ("0".equals(sex)) {
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable for the same marker.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					_man.setBackground(getResources().getDrawable(
							R.drawable.radios));
					_woman.setBackground(null);
				} else {
					_man.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radios));
					_woman.setBackgroundDrawable(null);
				}

			} else if ("1".equals(sex)) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					_woman.setBackground(getResources().getDrawable(
							R.drawable.radios));
					_man.setBackground(null);
				} else {
					_woman.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radios));
					_man.setBackgroundDrawable(null);
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					_woman.setBackground(null);
					_man.setBackground(null);
				} else {
					_woman.setBackgroundDrawable(null);
					_man.setBackgroundDrawable(null);
				}
			}
			break;
		case 2:
			_infolay.setVisibility(View.VISIBLE);
			radiolay.setVisibility(View.GONE);
			_titlename.setText("邮箱");
			_infoname.setText("邮    箱:");
			if ("".equals(email)) {
				_infovalue.setHint("  " + "请输入邮箱");
			} else {
				_infovalue.setText(email);
			}
			break;

		}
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
		// The radio rows only change the gender field and the markers; nothing is sent until
		// commit, and each commit tap starts a new UpdateThread.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commitsd:
			new UpdateThread().start();
			break;
		case R.id.manlay:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				_man.setBackground(getResources().getDrawable(
						R.drawable.radios));
				_woman.setBackground(null);
			} else {
				_man.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radios));
				_woman.setBackgroundDrawable(null);
			}
			gender = "0";
			break;
		case R.id.womanlay:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				_woman.setBackground(getResources().getDrawable(
						R.drawable.radios));
				_man.setBackground(null);
			} else {
				_woman.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radios));
				_man.setBackgroundDrawable(null);
			}
			gender = "1";
			break;
		}

	}

	/**
	 * Opens this screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the caller. No "key" extra is
	 * set, so the screen opens as the nickname editor.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, InfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			HttpClientExample htc = new HttpClientExample();

			// Text is required for types 0 and 2 only. The last assignment wins, so an empty
			// gender overrides the field prompt: type 0 with empty text and no gender ever chosen
			// shows the gender prompt.
			if (type != 1 && "".equals(_infovalue.getText().toString().trim())) {
				if (type == 0) {

					sdsString = "请输入昵称";

				}
				if (type == 2) {

					sdsString = "请输入邮箱";

				}
				if ("".equals(gender)) {
					sdsString = "请选择性别";

				}
				handler.sendEmptyMessage(4);
			} else {
				switch (type) {
				case 0:
					name = _infovalue.getText().toString().trim();
					// Names of up to 14 characters after trimming pass; a 15-character name is
					// rejected before any dialog opens.
					if (name.length() >= 15) {
						sdsString = "昵称不能超过14位！";
						handler.sendEmptyMessage(4);
						return;
					}

					break;
				case 2:
					email = _infovalue.getText().toString().trim();

					break;

				}

				// Opens the progress dialog; the response paths below end with message 2 or 3,
				// which close it.
				handler.sendEmptyMessage(1);

				// Sends every profile field, not only the edited one, plus login and device values
				// from LoginStatus and Constants. Gender, email and name pass through
				// JsonUtils.formText, while the rest go in as they are, inside single quotes or,
				// for roleid and status, bare.
				String requestBody = "json={'username':'"
						+ LoginStatus.username + "'," + "'userid':'"
						+ LoginStatus.userid + "'," + "'roleid':"
						+ LoginStatus.roleid + "," + "'status':" + 1 + ","
						+ "'gender':" + JsonUtils.formText(gender) + "," + "'email':" + JsonUtils.formText(email)
						+ "," + "'petname':" + JsonUtils.formText(name) + ","
						+ "'usermobilephone':'" + Constants.phonenum + "',"
						+ "'imei':'" + Constants.imei + "'," + "'imsi':'"
						+ Constants.imsi + "'," + "'model':'" + Constants.model
						+ "'," + "'manufacturer':'" + Constants.manufacturer
						+ "'," + "'winsize':'" + Constants.winsize + "',"
						+ "'versioninfo':'" + Constants.versioninfo + "',"
						+ "'uuid':'" + Constants.uuid + "'}";

				HttpResponse post;
				try {
					// Posts to the modify endpoint, with 30000 as the timeout argument.
					post = htc.getPostMethod(Constants.URL
							+ "/modifyappuserapi.action",
							requestBody.getBytes(), 30000);
					if (post.getStatusLine().getStatusCode() == 200) {

						String result = EntityUtils.toString(post.getEntity());
						LoginAction _log = JsonUtils.fromJson(result,
								LoginAction.class);
						// Result 0 means the server accepted the change; any other result carries
						// its message in getFailInfo.
						if (_log.getResult() == 0) {
							AndroidsPrefs.setSex(InfoActivity.this, gender);
							AndroidsPrefs.setEmail(InfoActivity.this, email);
							AndroidsPrefs.setName(InfoActivity.this, name);
							handler.sendEmptyMessage(2);
						} else {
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
					handler.sendEmptyMessage(3);
				} catch (HttpException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InfoActivity"); // 统计页面
		// Umeng page and session tracking; onPageStart here pairs with onPageEnd in onPause under
		// the same page name.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InfoActivity");
		MobclickAgent.onPause(this);
	}
}

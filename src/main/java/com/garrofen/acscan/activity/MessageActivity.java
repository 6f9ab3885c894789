/*
 * Lists messages from the local database merged with messages fetched from the server, newest
 * first, with an edit mode for selecting and deleting them. onCreate builds the list adapter over
 * an empty list, wires the buttons, saves the current time as the last view time and starts
 * MySearchTask; onResume starts it again on every return. The task returns the merged, sorted list
 * to onPostExecute, which hands it to the adapter and sends UPDATE_LIST to the handler. The
 * handler then redraws the list and switches between the list and the empty view. Deleting passes
 * the adapter's objects to MessageInfoDaoService and reloads with a parameter that skips the
 * network. The adapter reports the selection state back through the Checckbox callback, which
 * updates the select-all box.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.adapter.Checckbox;
import com.garrofen.acscan.adapter.MessageInfoBaseListSwipeAdapter;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.entity.Records;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.zxing.CaptureActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class MessageActivity extends Activity implements View.OnClickListener,
		Checckbox {
	private ImageView _imageview;
	private ListView listview;
	/**
	 * Starts as the adapter's empty list; onPostExecute replaces the adapter's objects with each
	 * task result.
	 */
	private ArrayList<MessageInfoBase> _recode = new ArrayList<MessageInfoBase>();
	private MessageInfoBaseListSwipeAdapter _record;
	private RelativeLayout _norecord;
	private RelativeLayout _listViewDrawer;
	private ImageView _arrowid;
	private TextView titleid;
	private Button _back;
	private SimpleDateFormat sddf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Handler message code that refreshes the list; code 1 shows the sdsString toast.
	 */
	private static final int UPDATE_LIST = 0;
	private ProducedateDaoService _pdf;

	private Button _edit;
	/**
	 * Toggled by the edit button; it is false at creation, so onCreate always shows 编辑 and hides
	 * the delete bar.
	 */
	public boolean isedit = false;
	private RelativeLayout _dletere;
	private LinearLayout _buttonbo2;
	private LinearLayout _LinearLayout;
	private CheckBox cBox;
	private MessageInfoDaoService messageService = null;
	private EditText _edits;

	/**
	 * Sets the check flag on every object the adapter currently holds; callers send UPDATE_LIST
	 * afterwards so the rows are redrawn.
	 */
	private void allselect(boolean isall) {
		for (int i = 0; i < _record.getObjects().size(); i++) {
			((MessageInfoBase) _record.getObjects().get(i)).ischeck = isall;
		}
	}

	/**
	 * Parses release times written like Java's Date.toString; Locale.US keeps English day and
	 * month names parseable whatever the device language.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdfdd = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss z yyyy", Locale.US);

	/**
	 * 沉浸式设置
	 */
	private void initSystemBar() {
		// On KitKat and later, tints the status bar, adds its height to the title bar and pads the
		// title, edit, back and arrow views down by that height; the additions stack, so this runs
		// once, from onCreate.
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
			linearParams.height = linearParams.height + height;
			_listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			_edit.setPadding(0, height, 0, 0);
			_back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
			_listViewDrawer.getBackground().setAlpha(255);

		}
		_listViewDrawer.getBackground().setAlpha(255);
	}

	/**
	 * 恢复沉浸式设置
	 */
	private void resumeSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			_listViewDrawer.getBackground().setAlpha(255);

		}
		_listViewDrawer.getBackground().setAlpha(255);
	}

	@Override
	protected void onResume() {
		resumeSystemBar();
		super.onResume();
		// An empty parameter makes the task query the server as well as the local database. On
		// first launch this runs in addition to the task started in onCreate.
		MySearchTask mTask = new MySearchTask();
		mTask.execute("");
		MobclickAgent.onPageStart("MessageActivity");
		MobclickAgent.onResume(this);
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
		setContentView(R.layout.activity_message);
		_imageview = (ImageView) findViewById(R.id.imageview);
		_record = new MessageInfoBaseListSwipeAdapter(this, R.id.aboutlay);
		_record.setObjects(_recode);
		// Registers this activity as the adapter's Checckbox listener, so the adapter can call
		// checked() when the selection changes.
		_record.set_cChecckbox(this);
		listview = (ListView) findViewById(R.id.listrecord);
		listview.setAdapter(_record);
		_back = (Button) findViewById(R.id.back);
		_back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.title);
		_edit = (Button) findViewById(R.id.editbutton);
		_buttonbo2 = (LinearLayout) findViewById(R.id.buttonbo2);
		_dletere = (RelativeLayout) findViewById(R.id.deletere);
		cBox = (CheckBox) findViewById(R.id.cb);
		if (!isedit) {
			_edit.setText("编辑");
			_buttonbo2.setVisibility(View.GONE);
		} else {
			_edit.setText("取消");
		}
		_dletere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With nothing selected, the toast text is stored in sdsString before message 1 is
				// sent, because the handler reads that field when it shows the toast.
				if (_record.isSelected()) {
					showDelateDialog();
				} else {
					sdsString = "请选择要删除的消息";
					handler

					.sendEmptyMessage(1);
				}
			}
		});
		cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The select-all box's new state is copied to every row.
				allselect(cBox.isChecked());
				handler.sendEmptyMessage(UPDATE_LIST);
			}
		});
		_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isedit = !isedit;
				if (isedit) {
					_edit.setText("取消");
					_buttonbo2.setVisibility(View.VISIBLE);
					handler

					.sendEmptyMessage(UPDATE_LIST);
				} else {
					_buttonbo2.setVisibility(View.GONE);
					_edit.setText("编辑");
					isedit = false;
					handler

					.sendEmptyMessage(UPDATE_LIST);
				}
			}
		});
		_arrowid = (ImageView) findViewById(R.id.arrowid);
		_norecord = (RelativeLayout) findViewById(R.id.norecord);
		// The empty-state view opens the scanner screen.
		_norecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		initSystemBar();

		_pdf = new ProducedateDaoService(this);
		messageService = new MessageInfoDaoService(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(R.layout.listrecordfooter, null);
		listview.addFooterView(footer);
		// Records the moment this screen was opened in the "yyyy-MM-dd HH:mm:ss" format of sddf.
		AndroidsPrefs.setlasttime(this, sddf.format(new Date()));
		MySearchTask mTask = new MySearchTask();
		mTask.execute("");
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
		Intent intent;
		// Opens CaptureActivity for the sscrecord view and AboutActivity for the lagout view;
		// other view ids do nothing.
		switch (v.getId()) {
		case R.id.sscrecord:
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.lagout:
			intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}

	public static void startActivity(Activity activity) {
		// Launches RecordActivity and finishes the caller.
		Intent intent = new Intent(activity, RecordActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Created on the UI thread, so its messages are handled there and may touch views. UPDATE_LIST
	 * redraws the list, then shows the empty view when the adapter count is 0 and the list
	 * otherwise.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_LIST:
					_record.notifyDataSetChanged();
					if (_record.getCount() == 0) {
						listview.setVisibility(View.GONE);
						_norecord.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.VISIBLE);
						_norecord.setVisibility(View.GONE);
					}
					break;
				case 1:
					ToastUtil.showToastCenter(MessageActivity.this, sdsString,
							Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The first parameter chooses the source: "" fetches server messages and merges them with
	 * local ones, while any other value, such as the "1" sent after a delete, returns local
	 * messages only.
	 */
	public class MySearchTask extends
			AsyncTask<String, Void, List<MessageInfoBase>> {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<MessageInfoBase> result) {
			// Runs on the UI thread, so it can swap the adapter's list directly before asking the
			// handler to redraw.
			_record.setObjects(result);
			handler.sendEmptyMessage(UPDATE_LIST);

		}

		@Override
		protected List<MessageInfoBase> doInBackground(String... params) {
			HttpClientExample htc;
			ArrayList<MessageInfoBase> ad = new ArrayList<MessageInfoBase>();
			htc = new HttpClientExample();
			String requestBody;
			if ("".equals(params[0])) {
				// The body is a form-style "json=" field holding a single-quoted JSON object with
				// the device id from Constants.uuid.
				requestBody = "json={'idfa':'" + Constants.uuid + "'}";
				HttpResponse post;
				try {
					post = htc.getPostMethod(Constants.URL
							+ "/getInfoList.action", requestBody.getBytes(),
							30000);
					// Only a 200 response is parsed; any other status adds no server messages.
					if (post.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						String result = EntityUtils.toString(post.getEntity());
						Records _log = JsonUtils.fromJson(result, Records.class);
						if (_log.getListdata() != null
								&& _log.getListdata().size() >= 0) {
							ArrayList<com.garrofen.acscan.entity.Message> mesArrayList = _log
									.getListdata();
							for (int i = 0; i < mesArrayList.size(); i++) {
								com.garrofen.acscan.entity.Message msMessage = mesArrayList.get(i);
								// Each server message becomes a type-2 record: the title goes to
								// productname, the elliptical text to productinfo and
								// createtimestr to productid.
								MessageInfoBase dataRecord = new MessageInfoBase();
								dataRecord.setId(msMessage.id);
								dataRecord.setType(2);
								dataRecord.setProductname(msMessage.title);
								dataRecord.setProductinfo(msMessage.elliptical);
								dataRecord.setProductid(msMessage.createtimestr);
								try {
									Date sDate = sdfdd
											.parse(msMessage.releasetime);
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(sDate);
									// 发布时间减去14小时
									calendar.add(Calendar.HOUR, -14);
									// The shifted release time is stored as epoch milliseconds,
									// e.g. a parsed 20:00 becomes 06:00 the same day. If parsing
									// fails, updatetime keeps the record's default value and the
									// record is still added.
									dataRecord.setUpdatetime(calendar.getTime()
											.getTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								ad.add(dataRecord);
							}
						}
					}
				} catch (IOException e) {} catch (HttpException e) {
					e.printStackTrace();
				}
			}

			// Server messages are appended after the local ones and then sorted by descending
			// updatetime, e.g. 100, 300, 200 becomes 300, 200, 100. Collections.sort is stable, so
			// on equal times local messages stay ahead of server ones.
			List<MessageInfoBase> result = messageService.queryDateInfos();
			result.addAll(ad);
			// 按更新时间倒序排列
			Collections.sort(result, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					MessageInfoBase e1 = (MessageInfoBase) arg0;
					MessageInfoBase e2 = (MessageInfoBase) arg1;
					if (e1.updatetime < e2.updatetime) {
						return 1;
					}
					return e1.updatetime > e2.updatetime ? -1 : 0;
				}
			});
			// Called on the background thread after the list is built, so it does not affect the
			// list being returned.
			messageService.updateState();
			return result;
		}

	}

	/**
	 * Holds the toast text for handler message 1; it is written just before that message is sent.
	 */
	private String sdsString = "";

	private void showDelateDialog() {
		// 显示是否删除消息
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("确定要删除该消息吗？");
		dialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter's whole object list, server messages included, goes to
						// updateStates; the reload with "1" then reads only the database, without
						// a network call.
						messageService.updateStates((ArrayList) _record.getObjects());
						MySearchTask mTask = new MySearchTask();
						mTask.execute("1");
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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void checked(boolean ischeck) {
		cBox.setChecked(ischeck);
	}

}

/*
 * Collects a star rating and a comment in a focusable popup over a RatingActivity and posts them
 * to the server. showPopupWindow opens it as a drop-down under a given view, or closes it if
 * already showing. The send button starts a RatingThread, which escapes the comment for a
 * single-quoted body, adds user and device fields, picks the barcode or ccode endpoint from the
 * activity's isbar flag, and reports its outcome as a message code. handler shows the matching
 * toast, dismisses on success and, on keyboard changes, lays out the input area again and scrolls
 * to the bottom.
 */
package com.garrofen.acscan.activity.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.stars.test.StarLayoutParams;
import com.stars.test.StarLinearLayout;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.RatingActivity;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.SoftKeyboardUtil;
import com.garrofen.acscan.util.ToastUtil;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class RatingPoPWindows extends PopupWindow {
	private Button _sendButton;
	private Button _dismiss;
	private ScrollView _scr;
	private ImageView _imageview;
	private RatingActivity _ac;// 评分
	private StarLinearLayout starsLayout; // 星星等级
	private LinearLayout _ldLayout; // 输入层
	private EditText _view;
	private Context context;
	private String failInfo="";
	private View contentView;

	/**
	 * All setup happens in the constructor: dialog_rating becomes the content, full width and
	 * wrapped height, and focusable lets the EditText inside take keyboard input. context must be
	 * a RatingActivity or the cast throws.
	 */
	public RatingPoPWindows(Context context) {
		this.context = context;
		_ac = (RatingActivity) context;

		// 加载评分布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_rating, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		// 星星初始化
		starsLayout = (StarLinearLayout) contentView.findViewById(R.id.starsLayoutrateinfobak);
		_ldLayout = (LinearLayout) contentView.findViewById(R.id.ly_myinfo_changebirth_child);
		StarLayoutParams params = new StarLayoutParams();
		// Five selectable stars, none chosen at start, 40 apart; the count is read back in
		// RatingThread.
		params.setNormalStar(context.getResources().getDrawable(R.drawable.rate_1))
				.setSelectedStar(context.getResources().getDrawable(R.drawable.rate_6)).setSelectable(true)
				.setSelectedStarNum(0).setTotalStarNum(5).setStarHorizontalSpace(40);
		starsLayout.setStarParams(params); // 设置评分：
		_sendButton = (Button) contentView.findViewById(R.id.sendinfo);
		_dismiss = (Button) contentView.findViewById(R.id.dimiss);
		_scr = (ScrollView) contentView.findViewById(R.id.sid);
		_imageview = (ImageView) contentView.findViewById(R.id.btn_myinfo_cancel);
		// 提交评分
		_sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every click starts its own thread, so repeated clicks send repeated requests.
				new RatingThread().start();// 启动线程发送评分
			}
		});
		_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		_view = (EditText) contentView.findViewById(R.id.rateinfo);
		_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The 100 ms delay runs the scroll to the bottom after the tap is handled.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						_scr.fullScroll(ScrollView.FOCUS_DOWN);

					}
				}, 100);
			}
		});

		// The soft-input mode is set on the activity's window, not the popup's, so the activity
		// resizes for the keyboard and keeps this mode after the popup closes.
		_ac.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 调用系统输入法，并输入强制输入法显示
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_view, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Keyboard changes are stored in keyboardHeight and ishidden and turned into message 15
		// for handler.
		SoftKeyboardUtil.OnSoftKeyboardChangeListener onSoftKeyboardChangeListener = new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {

			@Override
			public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
				keyboardHeight = softKeybardHeight;
				ishidden = visible;
				handler.sendEmptyMessage(15);
			}
		};
		SoftKeyboardUtil.observeSoftKeyboard(_ac, onSoftKeyboardChangeListener);
	}
	private int num = 0;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	private int ketheight;
	private boolean ishidden = false;
	private int maxline = 5;
	private int keyboardHeight = 0;

	/**
	 * Cursor line counted from 1, or -1 when there is no selection or the EditText has no layout
	 * yet.
	 */
	public int getCurrentCursorLine(EditText editText) {
		int selectionStart = Selection.getSelectionStart(editText.getText());
		Layout layout = editText.getLayout();

		if (selectionStart != -1 && layout != null) {
			return layout.getLineForOffset(selectionStart) + 1;
		}

		return -1;
	}

	/**
	 * Toggles the popup. The x offset is half the parent's layout-params width, so 600 gives 300;
	 * MATCH_PARENT (-1) and WRAP_CONTENT (-2) give 0 and -1 by integer division. The y offset is
	 * 18.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else {
			this.dismiss();
		}
	}

	private static final int suc = 11; // 提交成功
	private static final int fail = 12;
	private static final int tonum = 13;
	private static final int tonull = 16;

	/**
	 * Bound to the looper of the thread that builds the popup; RatingThread only sends codes, and
	 * the toasts, dismissing and view changes for those codes happen here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case suc:
				ToastUtil.showToastCenter(context, "提交成功", Toast.LENGTH_SHORT);
				dismiss();
				break;
			case fail:
				ToastUtil.showToastCenter(context, "提交失败,请稍候在试!"+failInfo, Toast.LENGTH_SHORT);
				break;
			case tonum:
				ToastUtil.showToastCenter(context, "评价内容不能多于500字!", Toast.LENGTH_SHORT);
				break;
			case tonull:
				ToastUtil.showToastCenter(context, "评价内容不能为空!", Toast.LENGTH_SHORT);
				break;
			// Setting _ldLayout's own params back requests a new layout for the changed keyboard
			// height, then the ScrollView jumps to its bottom. The cast needs _ldLayout's parent
			// to be a RelativeLayout.
			case 15:
				RelativeLayout.LayoutParams _ldLayoutsd = (RelativeLayout.LayoutParams) _ldLayout.getLayoutParams();
				_ldLayout.setLayoutParams(_ldLayoutsd);
				_scr.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			case 14:
				_view.setFocusable(true);
				_view.setFocusableInTouchMode(true);
				_view.requestFocus();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds and sends one rating request from the comment text and star count read when run
	 * starts.
	 */
	class RatingThread extends Thread {

		public RatingThread() {
		}

		// 规定的用户评分格式：productname,barcode,
		@Override
		public void run() {
			 // 转义反斜杠和单引号，避免破坏请求中的 JSON
			 String comment = _view.getText().toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
			 // Each line separator, \n if the property is unset, is matched as a regex and becomes
			 // backslash plus n.
			 String lineSeparator = System.getProperty("line.separator", "\n");
			 comment=comment.replaceAll(lineSeparator, "\\\\n");
			int select = (int) starsLayout.getLogic().getCurStarNum();
			String host = "";
			String requestBody = "";// 请求的内容
			// The limit counts the escaped text, so escapes add length: 498 typed characters with
			// two newlines become 500 and are rejected. Empty text leaves an empty comment and
			// gives tonull.
			if (comment.length() >= 500) {
				handler.sendEmptyMessage(tonum);
			} else if(comment!=null&&!"".equals(comment)){
			HttpClientExample htc = new HttpClientExample();
			// 判断是条码还是二维码的数据库
			if (_ac.isbar) {
				host = Constants.URL + "/addbarcodecomment.action";
				// Values are wrapped in single quotes, which is why the comment escapes ' rather
				// than ". This barcode variant sends no typeid; the ccode variant does. The comment,
				// user, product name and code are URL-encoded for the form body; the device fields
				// from Constants are inserted unescaped.
				requestBody = "json={'username':" + JsonUtils.formText(LoginStatus.username) + ",'productname':"
						+ JsonUtils.formText(_ac._productInfo.getProductname()) + "," + "'barcode':" + JsonUtils.formText(_ac.productid) + ","
						+ "'userid':" + LoginStatus.userid
						+ ",'levelscore':" + select + ",'ccomment':'" + URLEncoder.encode(comment) + "',"
						+ "'roleid':"+LoginStatus.roleid+",'usermobilephone':'"+Constants.phonenum+"',"
								+ "'imei':'"+Constants.imei+"',"
										+ "'imsi':'"+Constants.imsi+"',"
												+ "'model':'"+Constants.model+"',"
												+ "'manufacturer':'"+Constants.manufacturer+"',"
														+ "'winsize':'"+Constants.winsize+"',"
														+ "'versioninfo':'"+Constants.versioninfo+"',"
																+ "'uuid':'"+Constants.uuid+"'}";
			} else {
				host = Constants.URL + "/addccodecomment.action";
				requestBody = "json={'username':" + JsonUtils.formText(LoginStatus.username) + ",'productname':"
						+ JsonUtils.formText(_ac._productInfo.getProductname()) + "," + "'ccode':" + JsonUtils.formText(_ac.productid) + ","
						+ "'typeid':" + _ac._productInfo.typeid + ",'userid':" + LoginStatus.userid
						+ ",'levelscore':" + select + ",'ccomment':'" + URLEncoder.encode(comment) + "',"
								+ "'roleid':"+LoginStatus.roleid+",'usermobilephone':'"+Constants.phonenum+"',"
										+ "'imei':'"+Constants.imei+"',"
												+ "'imsi':'"+Constants.imsi+"',"
														+ "'model':'"+Constants.model+"',"
														+ "'manufacturer':'"+Constants.manufacturer+"',"
																+ "'winsize':'"+Constants.winsize+"',"
																+ "'versioninfo':'"+Constants.versioninfo+"',"
																		+ "'uuid':'"+Constants.uuid+"'}";
			}
			HttpResponse httpResponse;
			try {
				// The body is sent as bytes in the platform default charset, with 30000 passed as
				// the timeout argument.
				httpResponse = htc.getPostMethod(host, requestBody.getBytes(), 30000);
				// Only status 200 with a parsed result of 0 is success: the success toast is
				// queued and startThread is called on the activity from this worker thread.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					LoginAction _log = JsonUtils.fromJson(result, LoginAction.class);
					if (_log.getResult() == 0) {
						handler.sendEmptyMessage(suc);
						_ac.startThread();
					} else {
						failInfo=_log.getFailInfo();
						handler.sendEmptyMessage(fail);
					}
				}else{
					// A non-200 status or a caught exception sends fail with failInfo unchanged,
					// empty unless an earlier server failure set it.
					handler.sendEmptyMessage(fail);
				}
			} catch (IOException e) {
				handler.sendEmptyMessage(fail);
			} catch (HttpException e) {
				handler.sendEmptyMessage(fail);
			}
			}else{
				handler.sendEmptyMessage(tonull);
			}
		}
	}

}

/*
 * Collects a star rating and a comment in a dialog over a RatingActivity and posts them to the
 * server. The send button starts a RatingThread, which escapes and URL-encodes the comment, picks
 * the barcode or ccode endpoint from the activity's isbar flag, and reports its outcome by sending
 * a message code to handler. handler shows the matching toast and, on success, clears the
 * activity's israting flag and dismisses. failInfo is written by the worker and read by handler.
 */
package com.garrofen.acscan.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.stars.test.StarLayoutParams;
import com.stars.test.StarLinearLayout;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.RatingActivity;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.util.AndroidsPrefs;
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

public class RatingDialog extends Dialog implements View.OnClickListener {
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
	
	/**
	 * context must be a RatingActivity; any other context makes the cast throw ClassCastException.
	 */
	public RatingDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
		_ac = (RatingActivity) context;
	}

	private int num = 0;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private int ketheight;
	private boolean ishidden = false;
	private int maxline = 5;
	private int keyboardHeight = 0;

	/**
	 * Back dismisses and returns true for both its down and up events, so it never reaches the
	 * default handling; other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Returns the cursor's line counted from 1: an offset on the first line gives 0 from
	 * getLineForOffset and so 1. With no selection getSelectionStart is -1 and the result is -1.
	 */
	public int getCurrentCursorLine(EditText editText) {
		int selectionStart = Selection.getSelectionStart(editText.getText());
		Layout layout = editText.getLayout();

		if (selectionStart != -1) {
			return layout.getLineForOffset(selectionStart) + 1;
		}

		return -1;
	}

	/**
	 * Message codes sent by RatingThread and switched on by handler.
	 */
	private static final int suc = 11; // 提交成功
	private static final int fail = 12;
	private static final int tonum = 13;
	private static final int tonull = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rating);
		// 星星初始化
		starsLayout = (StarLinearLayout) findViewById(R.id.starsLayoutrateinfobak);
		_ldLayout = (LinearLayout) findViewById(R.id.ly_myinfo_changebirth_child);
		// Five stars, none selected at start, selectable by touch; RatingThread later reads the
		// chosen count through getLogic.
		StarLayoutParams params = new StarLayoutParams();
		params.setNormalStar(context.getResources().getDrawable(R.drawable.rate_1))
				.setSelectedStar(context.getResources().getDrawable(R.drawable.rate_6)).setSelectable(true)
				.setSelectedStarNum(0).setTotalStarNum(5).setStarHorizontalSpace(40);
		starsLayout.setStarParams(params); // 设置评分：
		_sendButton = (Button) findViewById(R.id.sendinfo);
		_dismiss = (Button) findViewById(R.id.dimiss);
		_scr = (ScrollView) findViewById(R.id.sid);
		_imageview = (ImageView) findViewById(R.id.btn_myinfo_cancel);
		// 提交评分
		_sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click starts a separate thread, so two clicks send two requests.
				new RatingThread().start();// 启动线程发送评分
			}
		});
		_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		_view = (EditText) findViewById(R.id.rateinfo);
		_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After 100 ms the ScrollView jumps to its bottom, bringing the input area into
				// view.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						_scr.fullScroll(ScrollView.FOCUS_DOWN);

					}
				}, 100);
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 调用系统输入法，并输入强制输入法显示
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_view, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// The listener copies the keyboard's height and visibility into keyboardHeight and
		// ishidden and sends message 15; observeSoftKeyboard watches the activity rather than the
		// dialog.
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

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * worker's messages run there and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case suc:
				ToastUtil.showToastCenter(context, "提交成功", Toast.LENGTH_SHORT);
				_ac.israting=false;
				dismiss();
				break;
			case fail:
				// failInfo is written before the fail message is sent, so it is set by the
				// time this runs.
				ToastUtil.showToastCenter(context, "提交失败,请稍候在试!"+failInfo, Toast.LENGTH_SHORT);
				break;
			case tonum:
				ToastUtil.showToastCenter(context, "评价内容不能多于500字!", Toast.LENGTH_SHORT);
				break;
			case tonull:
				ToastUtil.showToastCenter(context, "评价内容不能为空!", Toast.LENGTH_SHORT);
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

	class RatingThread extends Thread {

		public RatingThread() {
		}

		// 规定的用户评分格式：productname,barcode,
		@Override
		public void run() {
			 // Backslashes are doubled before quotes are escaped, so the backslash added for a
			 // quote is not doubled again: a\b becomes a\\b and ab"c becomes ab\"c.
			 String comment = _view.getText().toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
			 String lineSeparator = System.getProperty("line.separator", "\n");
			 // The line separator, \n if the property is unset, is used as a regex; each match
			 // becomes backslash plus n, so a two-line comment fits in one JSON string.
			 comment=comment.replaceAll(lineSeparator, "\\\\n");
			 // Encoding comes after escaping, so the escapes are encoded too: ab\"c becomes
			 // ab%5C%22c, and a space becomes +.
			 comment= URLEncoder.encode(comment);
			int select = (int) starsLayout.getLogic().getCurStarNum();
			String host = "";
			String requestBody = "";// 请求的内容
			// Typed text of 500 or more characters is rejected. Empty text falls through to the
			// tonull message.
			if (_view.getText().length() >= 500) {
				handler.sendEmptyMessage(tonum);
			} else if(comment!=null&&!"".equals(comment)){
			HttpClientExample htc = new HttpClientExample();
			AndroidsPrefs.getName(getContext(), "");
			// 判断是条码还是二维码的数据库
			if (_ac.isbar) {
				host = Constants.URL + "/addbarcodecomment.action";
				// The body is form-style "json=" followed by hand-built JSON. The comment and the
				// text values are escaped and URL-encoded; the numbers go in as they are.
				requestBody = "json={\"username\":" + JsonUtils.formText(LoginStatus.username) + ",\"productname\":"
						+ JsonUtils.formText(_ac._productInfo.getProductname()) + "," + "\"barcode\":" + JsonUtils.formText(_ac.productid) + ","
						+ "\"typeid\":" + _ac._productInfo.typeid + ",\"userid\":" + LoginStatus.userid
						+ ",\"levelscore\":" + select + ",\"ccomment\":\"" + comment + "\"}";
			} else {
				host = Constants.URL + "/addccodecomment.action";
				requestBody = "json={\"username\":" + JsonUtils.formText(LoginStatus.username) + ",\"productname\":"
						+ JsonUtils.formText(_ac._productInfo.getProductname()) + "," + "\"ccode\":" + JsonUtils.formText(_ac.productid) + ","
						+ "\"typeid\":" + _ac._productInfo.typeid + ",\"userid\":" + LoginStatus.userid
						+ ",\"levelscore\":" + select + ",\"ccomment\":\"" + comment + "\"}";
			}
			HttpResponse httpResponse;
			try {
				// 30000 is passed as HttpClientExample's timeout argument.
				httpResponse = htc.getPostMethod(host, requestBody.getBytes(), 30000);
				// Success needs status 200 and a parsed result of 0; then the success message goes
				// out and the activity's startThread is called from this worker thread.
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

/*
 * Shows the ratings posted for one product and lets a logged-in user add one. The product is
 * picked by barcode or by type id, as the launching intent says. onCreate reads the intent extras
 * and builds the list with a hidden header of five star images. It then either opens the rating
 * dialog at once or starts RatingTask to fetch the first page. RatingTask swaps the adapter data
 * and sends UPDATE_LIST, so updateInfo recomputes the average and redraws the stars. RatingThread
 * posts a new rating on a worker thread and reports back through messageinfo and handler messages,
 * reloading the list after a success.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stars.test.StarLayoutParams;
import com.stars.test.StarLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.activity.dialog.RatingDialog;
import com.garrofen.acscan.adapter.RatingListSwipeAdapter;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.entity.Rate;
import com.garrofen.acscan.entity.RateInfo;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.SoftKeyboardUtil;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.zxing.CaptureActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RatingActivity extends Activity implements View.OnClickListener {

	// 记录
	private ArrayList<Rate> _recode = new ArrayList<Rate>();
	// 适配器
	private RatingListSwipeAdapter _record;
	// listview
	private ListView listview;
	//_iputmess
	private TextView _iputmess;
	// 头部
	private View headerView;
	// 无评价
	private View _norecord;
	/**
	 * isbar picks the barcode endpoints over the ccode/typeid ones. isman false means no ratings
	 * are expected, so the empty view and dialog show instead of a load. istuijian hides both the
	 * input bar and the rating panel.
	 */
	public boolean isbar, isman ,istuijian;
	//产品id
	public String productid;
	/**
	 * Holds the last non-empty response from RatingTask. It stays null until one arrives, and
	 * handler skips updateInfo while it is null.
	 */
	private RateInfo rtinfo;
	/**
	 * Message codes for handler. The keyboard message uses the literal 15 instead of a constant.
	 */
	private static final int UPDATE_LIST = 0;
	private static final int SHOW_MESS = 2;
	private static final int SHOW_SCUSS = 3;
	//评价
	public boolean israting = false;
	private RelativeLayout _rated;
	/**
	 * Found by the same id as _input in initInput, so both fields refer to one panel.
	 */
	private RelativeLayout _ly_myinfo_changebirth;
	public ProductInfo _productInfo;
	private ImageView _im1, _im2, _im3, _im4, _im5;
	private TextView _scores;
	private RelativeLayout _listViewDrawer;
	private Button _back;
	private TextView titleid;
	private ImageView _arrowid;

	/**
	 * Runs only after _listViewDrawer, titleid, _back and _arrowid are found, as onCreate does. On
	 * KitKat and later the status bar turns translucent and tinted. The title bar grows by the
	 * status bar height, and its children are pushed down by the same amount so they clear it.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			int height = getResources()
					.getDimensionPixelSize(R.dimen.statusbar);
			// 更新滑动view的位置
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams();
			// Example: a 96 px bar with a 50 px status bar becomes 146 px tall, and each child
			// gets 50 px top padding.
			linearParams.height += height;
			_listViewDrawer.setLayoutParams(linearParams);
			// 更新标题
			titleid.setPadding(0, height, 0, 0);
			// 返回键
			_back.setPadding(0, height, 0, 0);
			// 箭头
			_arrowid.setPadding(0, height, 0, 0);
			_listViewDrawer.getBackground().setAlpha(255);
		}
		_listViewDrawer.getBackground().setAlpha(255);
	}

	// 恢复状态栏
	private void resumeSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			_listViewDrawer.getBackground().setAlpha(255);
		}
		_listViewDrawer.getBackground().setAlpha(255);
	}

	protected void onResume() {
		// 状态栏
		resumeSystemBar();
		super.onResume();
		// 事件统计
		MobclickAgent.onPageStart("RatingActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		// 统计结束
		MobclickAgent.onPageEnd("RatingActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets or clears the single translucent-status bit and writes the attributes back. Both
	 * callers pass true.
	 */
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
		setContentView(R.layout.activity_rating);
		Intent intent = getIntent();
		// Missing extras default to false and 0, so an intent without them takes the no-ratings
		// path.
		productid = intent.getStringExtra("productid");
		_productInfo = (ProductInfo) intent.getSerializableExtra("productinfo");
		isbar = intent.getBooleanExtra("isbar", false);
		isman = intent.getBooleanExtra("isman", false);
		scores = intent.getDoubleExtra("scores", 0);
		istuijian=intent.getBooleanExtra("istuijian", false);
		// Inflated with no parent. It is attached to the list as a header below.
		headerView = getLayoutInflater().inflate(R.layout.rating_head, null);
		_norecord = (View) findViewById(R.id.norecord);

		// 初始化
		_im1 = (ImageView) headerView.findViewById(R.id.image_1);
		_im2 = (ImageView) headerView.findViewById(R.id.image_2);
		_im3 = (ImageView) headerView.findViewById(R.id.image_3);
		_im4 = (ImageView) headerView.findViewById(R.id.image_4);
		_im5 = (ImageView) headerView.findViewById(R.id.image_5);
		_scores = (TextView) headerView.findViewById(R.id.scores);

		// The adapter starts on the empty _recode list. RatingTask later replaces its objects.
		_record = new RatingListSwipeAdapter(this, R.id.aboutlay);
		_record.setObjects(_recode);
		listview = (ListView) findViewById(R.id.listrecord);
		_iputmess=(TextView)findViewById(R.id.iputmess);
		_rated = (RelativeLayout) findViewById(R.id.rated);
		_ly_myinfo_changebirth = (RelativeLayout) findViewById(R.id.ly_myinfo_changebirth);
		// Recommendation mode: the input bar and the panel stay hidden, so no rating can be
		// started from here.
		if(istuijian==true)
		{
			_rated.setVisibility(View.GONE);
			_ly_myinfo_changebirth.setVisibility(View.GONE);
		}
		_iputmess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-in users get the dialog. Others go to LoginActivity with ismain false.
				if(LoginStatus.islogin==true)
				{
					showRatDialog();
				}
				else
				{
					Intent intent=new Intent();
					intent.putExtra("ismain", false);
					intent.setClass(RatingActivity.this, LoginActivity.class);
					startActivity(intent);
					
				}
				
			}
		});
		// The header stays hidden until there are ratings. It is added before setAdapter, as older
		// ListView versions require.
		headerView.setVisibility(View.GONE);
		listview.addHeaderView(headerView);
		listview.setAdapter(_record);
		_back = (Button) findViewById(R.id.back);
		_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.title);
		_arrowid = (ImageView) findViewById(R.id.arrowid);
		// Must follow the lookups just above, which initSystemBar uses.
		initSystemBar();
		// Built before the isman branch, because updateStars indexes this array.
		_imaImageViews = new ImageView[] { _im1, _im2, _im3, _im4, _im5 };
		initInput();
		// No ratings: the dialog is posted to open 300 ms later on the title view's queue instead
		// of inside onCreate.
		if (!isman) {
			_iputmess.setText("快来抢第一条评价吧！");
			_norecord.setVisibility(View.VISIBLE);
			titleid.postDelayed(new Runnable() {

				@Override
				public void run() {
					showRatDialog();
				}
			}, 300);
		} else {
			_norecord.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
			// Draws the score passed in the intent right away. updateInfo replaces it once the
			// list loads.
			updateStars(scores);
			_iputmess.setText("你的评价对其他人帮助很大哦~");
			startThread();
		}

		CrashApplication.getInstance().addActivity(this);
	}

	// 星星
	private StarLinearLayout starsLayout;
	// 底部隐藏层
	private LinearLayout _ldLayout;
	// 发送按钮
	private Button _sendButton;
	// 取消
	private Button _dismiss;
	// 隐藏层
	private RelativeLayout _input;
	// 内容
	private EditText _view;

	/**
	 * Sets up the rating panel: a five-star picker with none selected, a send button that starts
	 * RatingThread, a cancel button that hides the panel, and a keyboard listener that moves the
	 * bottom bar.
	 */
	public void initInput() {
		starsLayout = (StarLinearLayout) findViewById(R.id.starsLayoutrateinfobak);
		_ldLayout = (LinearLayout) findViewById(R.id.ly_myinfo_changebirth_child);
		StarLayoutParams params = new StarLayoutParams();
		params.setNormalStar(getResources().getDrawable(R.drawable.rate_1))
				.setSelectedStar(getResources().getDrawable(R.drawable.rate_6))
				.setSelectable(true)
				.setSelectedStarNum(0).setTotalStarNum(5)
				.setStarHorizontalSpace(40);
		starsLayout.setStarParams(params);
		_sendButton = (Button) findViewById(R.id.sendinfo);
		_dismiss = (Button) findViewById(R.id.dimiss);
		_input = (RelativeLayout) findViewById(R.id.ly_myinfo_changebirth);
		// The panel starts hidden. SHOW_SCUSS and the cancel button hide it again.
		_input.setVisibility(View.GONE);
		_sendButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(RatingActivity.this,
						"SubmitEvaluation ");
				// Each tap starts a new thread. Validation happens inside it, not here.
				new RatingThread().start();
			}
		});
		_dismiss.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_input.setVisibility(View.GONE);
			}
		});
		_view = (EditText) findViewById(R.id.rateinfo);

		// 监听键盘的回调函数
		SoftKeyboardUtil.OnSoftKeyboardChangeListener onSoftKeyboardChangeListener = new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {

			@Override
			public void onSoftKeyBoardChange(int softKeybardHeight,
					boolean visible) {
				// The visible flag is ignored. The padding is always recomputed from the reported
				// height, and a hidden keyboard presumably reports a small one.
				keyboardHeight = softKeybardHeight;
				// 显示或隐藏参数输入框
				handler.sendEmptyMessage(15);
			}
		};
		SoftKeyboardUtil
				.observeSoftKeyboard(RatingActivity.this, onSoftKeyboardChangeListener);
	}

	private int keyboardHeight = 0;
	private RatingDialog ratingDialog = null;
	private String messageinfo = "";
	/**
	 * Created during construction, so it runs messages on the main thread. Worker threads only
	 * write messageinfo and then send a code here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				if (rtinfo != null) {
					_record.notifyDataSetChanged();
					updateInfo();
				}
				break;
			case 15:
				// The bottom panel is lifted by the keyboard height minus 12 scaled by
				// Constants.dni. keyboardHeight is written on the listener's call before this message is
				// handled.
				_ldLayout.setPadding(0, 0, 0,
						(int) (keyboardHeight - 12 * Constants.dni));
				break;
			case SHOW_MESS:
				ToastUtil.showToastCenter(RatingActivity.this, messageinfo, Toast.LENGTH_SHORT);
				break;

			// Same toast as SHOW_MESS, but it also closes the input panel after a successful post.
			case SHOW_SCUSS:
				ToastUtil.showToastCenter(RatingActivity.this, messageinfo, Toast.LENGTH_SHORT);
				_input.setVisibility(View.GONE);
				break;

			default:
				break;

			}
		}
	};

	/**
	 * A new AsyncTask is created on each call, because one instance can execute only once. The ""
	 * argument is not read.
	 */
	public void startThread() {
		new RatingTask().execute("");
	}

	/**
	 * Average = totalscore1 / totalcnt, where the * 1.0 forces double division. It is rounded
	 * half-up to one decimal and capped at 5. Example: 14 over 3 gives 4.666…, which becomes 4.7.
	 */
	public void updateInfo() {
		double f1 = rtinfo.getTotalscore1() / (rtinfo.getTotalcnt()*1.0);
		scores = new BigDecimal(f1).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		if (scores > 5)
			scores = 5;
		// No ratings counted: the same empty view, prompt and delayed dialog as the !isman path in
		// onCreate.
		if (rtinfo.getTotalcnt() <= 0) {
			_norecord.setVisibility(View.VISIBLE);
			_iputmess.setText("快来抢第一条评价吧！");
			titleid.postDelayed(new Runnable() {

				@Override
				public void run() {

					showRatDialog();
				}
			}, 300);

		} else {
			_norecord.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
			listview.setFooterDividersEnabled(true);
			updateStars(scores);
			_iputmess.setText("你的评价对其他人帮助很大哦~");
		}

	}

	/**
	 * Loads comments for either a barcode or a type id, depending on isbar. _productInfo must be
	 * non-null when isbar is false.
	 */
	public class RatingTask extends AsyncTask<String, Void, RateInfo> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(RateInfo result) {
			// rtinfo and the adapter data change here, on the main thread, only for a non-empty
			// page, and the list is told at once. An empty or failed response leaves the previous
			// list and totals in place. UPDATE_LIST does nothing until some load has set rtinfo.
			if (result != null && result.getData() != null && result.getData().size() > 0) {
				_record.setObjects(result.getData());
				rtinfo = result;
				_record.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(UPDATE_LIST);
		}

		@Override
		protected RateInfo doInBackground(String... params) {
			RateInfo rt = null;
			HttpClientExample htc = new HttpClientExample();
			String idString, hoString;
			// The barcode is sent as a quoted string. The type id is sent unquoted, as a number.
			if (isbar) {
				idString = "'barcode':'" + productid + "',";
				hoString = Constants.URL + "/getbarcodecomment.action";
			} else {
				idString = "'typeid':" + _productInfo.typeid + ",";
				hoString = Constants.URL + "/getccodecomment.action";
			}
			String requestBody = "json={'username':'"
					+ LoginStatus.username
					+ "','uname':'"
					+ AndroidsPrefs
							.getName(RatingActivity.this,
									LoginStatus.username) + "',"
					+ "'usermobilephone':'" + Constants.phonenum + "',"
					+ "'roleid':" + LoginStatus.roleid + "," + idString
					+ "'imei':'" + Constants.imei + "',"
					+ "'currentpage':0,'pagesize':10," + "'uuid':'"
					+ Constants.uuid + "'}";

			try {
				HttpResponse post = htc.getPostMethod(hoString,
						requestBody.getBytes(), 30000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					rt = JsonUtils.fromJson(result, RateInfo.class);
				} 
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return rt;
		}
	}

	/**
	 * Starts as the intent's "scores" extra and is overwritten by each updateInfo.
	 */
	public double scores = 0;
	private ImageView[] _imaImageViews = null;

	// 更新星
	public void updateStars(double score) {
		// Every star gets the empty bitmap's size and is drawn full or empty. Then the star at
		// index nnum is replaced by a cropped full star showing the tenths.
		_scores.setText(String.valueOf(score));
		// Truncation gives the number of whole stars. Stars at or past this index show empty.
		int nnum = (int) score;
		Resources rec = this.getResources();

		// rating_bar_1 is drawn for stars past the score and rating_bar_4 for those within it.
		// Sizes come from rating_bar_1.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) rec
				.getDrawable(R.drawable.rating_bar_1);
		Bitmap bitmap = bitmapDrawable.getBitmap();
		BitmapDrawable bitmapDrawable2 = (BitmapDrawable) rec
				.getDrawable(R.drawable.rating_bar_4);
		Bitmap bitmap2 = bitmapDrawable2.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		for (int i = 0; i < _imaImageViews.length; i++) {
			ViewGroup.LayoutParams ltLayoutParams = _imaImageViews[i]
					.getLayoutParams();
			ltLayoutParams.width = width;
			ltLayoutParams.height = height;
			_imaImageViews[i].setImageBitmap(i < nnum ? bitmap2 : bitmap);
			_imaImageViews[i].setLayoutParams(ltLayoutParams);
		}
		// Example: score 3.5 gives nnum 3 and left 5, so star index 3 becomes half of a 50 px full
		// star, rint(25.0) = 25 px. A score of exactly 5 gives left 0, so index 5 is never read.
		int left = (int) (score * 10) % 10;
		if (left > 0) {
			ViewGroup.LayoutParams ltLayoutParams = _imaImageViews[nnum]
					.getLayoutParams();
			ltLayoutParams.width = (int) Math.rint(width * left / 10.0);
			ltLayoutParams.height = height;
			// Crops from the left edge of the full-star bitmap, so the filled part reads left to
			// right.
			Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0,
					ltLayoutParams.width, ltLayoutParams.height);
			_imaImageViews[nnum].setLayoutParams(ltLayoutParams);
			_imaImageViews[nnum].setImageBitmap(bitmap3);
		}
	}

	/**
	 * A new dialog is built on each call, and a touch outside does not close it.
	 */
	public void showRatDialog() {
		israting = true;
		ratingDialog = new RatingDialog(this);
		ratingDialog.setCanceledOnTouchOutside(false);
		ratingDialog.show();
	}

	/**
	 * Reads the text and star count on this worker thread and does the network post here. Every
	 * outcome is reported by setting messageinfo and then sending SHOW_MESS or SHOW_SCUSS.
	 */
	class RatingThread extends Thread {

		@Override
		public void run() {
			String _views = _view.getText().toString();
			// The star count is sent as is. It starts at 0 (see initInput), so an untouched star
			// row sends 0.
			int select = (int) starsLayout.getLogic().getCurStarNum();
			// The length limit is checked before emptiness, so text of 500 or more characters is
			// rejected with the length message.
			if (_views.length() >= 500) {
				messageinfo = "评价内容字数不能大于500";
				handler.sendEmptyMessage(SHOW_MESS);
			}  
			else if (_views != null && !"".equals(_views)) {
				// 评价内容放入 JSON 字符串前转义
				String escapedViews = JsonUtils.formText(_views);
				// 发送消息
				HttpClientExample htc = new HttpClientExample();
				String host, requestBody;
				// Barcode comments are sent by barcode. Other comments are sent by ccode plus
				// typeid, and both need _productInfo.
				if (isbar) {
					host = Constants.URL + "/addbarcodecomment.action";
					requestBody = "json={\"username\":"
							+ JsonUtils.formText(LoginStatus.username)
							+",\"productname\":"
							+JsonUtils.formText(_productInfo.getProductname())

							+ ",\"uname\":"
							+ JsonUtils.formText(AndroidsPrefs.getName(RatingActivity.this,
									LoginStatus.username)) + ","
							+ "\"barcode\":" + JsonUtils.formText(productid) + ","
							+ "\"userid\":" + LoginStatus.userid + ","
							+ "\"levelscore\":" + select + "," + "\"ccomment\":"
							+ escapedViews + "," + "\"roleid\":" + LoginStatus.roleid + "," 
							+ "\"usermobilephone\":\"" + Constants.phonenum + "\","
							+ "\"imei\":\"" + Constants.imei + "\","
							+ "\"imsi\":\"" + Constants.imsi + "\","
							+ "\"model\":\"" + Constants.model + "\","
							+ "\"manufacturer\":\"" + Constants.manufacturer
							+ "\"," + "\"winsize\":\"" + Constants.winsize
							+ "\"," + "\"versioninfo\":\""
							+ Constants.versioninfo + "\"," + "\"uuid\":'"
							+ Constants.uuid + "'}";
				} else {
					host = Constants.URL + "/addccodecomment.action";
					requestBody = "json={\"username\":"
							+ JsonUtils.formText(LoginStatus.username)
							+",\"productname\":"
							+JsonUtils.formText(_productInfo.getProductname())
							+",\"ccode\":"  
							+JsonUtils.formText(productid)
							+",\"uname\":"
							+JsonUtils.formText(AndroidsPrefs.getName(RatingActivity.this,
									LoginStatus.username)) + ","
							+ "\"typeid\":" +  "" +
									""
									+_productInfo.typeid
									+ ","
							+ "\"userid\":" + LoginStatus.userid + ","
							+ "\"levelscore\":" + select + "," + "\"ccomment\":"
							+ escapedViews + "," + "\"roleid\":" + LoginStatus.roleid + "," 
							+ "\"usermobilephone\":\"" + Constants.phonenum + "\","
							+ "\"imei\":\"" + Constants.imei + "\","
							+ "\"imsi\":\"" + Constants.imsi + "\","
							+ "\"model\":\"" + Constants.model + "\","
							+ "\"manufacturer\":\"" + Constants.manufacturer
							+ "\"," + "\"winsize\":\"" + Constants.winsize
							+ "\"," + "\"versioninfo\":\""
							+ Constants.versioninfo + "\"," + "\"uuid\":" + "\""
							+ Constants.uuid + "\"}";
				}
				try {
					HttpResponse post = htc.getPostMethod(host,
							requestBody.getBytes(), 30000);
					if (post.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(post.getEntity());
						LoginAction _log = JsonUtils.fromJson(result,
								LoginAction.class);
						// Result 0 means success. The list is reloaded through a new RatingTask,
						// and SHOW_SCUSS closes the panel.
						if (_log.getResult() == 0) {
							messageinfo = "评价成功";
							startThread();
							handler.sendEmptyMessage(SHOW_SCUSS);

						} else {
							messageinfo = "评价失败,请稍候在试!";
							handler.sendEmptyMessage(SHOW_MESS);
						}
					} else {
						messageinfo = "评价失败,请稍候在试!";
						handler.sendEmptyMessage(SHOW_MESS);
					}
				} catch (IOException e) {
					messageinfo = "评价失败,请稍候在试!";
					handler.sendEmptyMessage(SHOW_MESS);
				} catch (HttpException e) {
					messageinfo = "评价失败,请稍候在试!";
					handler.sendEmptyMessage(SHOW_MESS);
				}
			} else {
				messageinfo = "评价内容不能为空";
				handler.sendEmptyMessage(SHOW_MESS);
			}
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
		// Routes clicks by view id: sscrecord opens the scanner and lagout opens AboutActivity.
		// The lagout case falls into default, which only breaks.
		switch (v.getId()) {
		case R.id.sscrecord:
			Intent intent = new Intent();
			intent.setClass(RatingActivity.this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.lagout:
			Intent intent3 = new Intent();
			intent3.setClass(RatingActivity.this, AboutActivity.class);
			startActivity(intent3);
		default:
			break;
		}
	}
	
	/**
	 * Opens this screen with no extras and finishes the caller. With no extras isman is false, so
	 * the empty view and the rating dialog appear.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, RatingActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}

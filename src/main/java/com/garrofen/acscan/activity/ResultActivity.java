/*
 * Shows the result screen for a scanned product. onCreate reads a ProductInfo and launch flags
 * from the Intent, works out an expiry date, builds the section list for ListViewAdapter, and
 * wires up the header, the title bar and the buttons. A scroll listener fades the title bar in as
 * the pull-to-zoom list moves, and initback repeats that on resume. Worker threads post to the
 * server for likes, comments, second verification and patrol info, and report back to the main
 * thread through verifyHandler and handler by message code. They share the fields zancount,
 * allzan, sdsString and _rfInfo with the UI code.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.activity.dialog.ChangeDateDialog;
import com.garrofen.acscan.activity.dialog.ShowDateDialog;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.db.ZanRecordDaoService;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.entity.OrgInfo;
import com.garrofen.acscan.entity.RateInfo;
import com.garrofen.acscan.entity.ReustInfo;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.thread.SecondVerifyThread;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.ButtonInfos;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.ListViewAdapter;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.util.Total;
import com.garrofen.acscan.view.PullToZoomListView;
import com.garrofen.acscan.view.SlideShowViewPull;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Implements OnClickListener so that onClick at the end of the class handles both the _lads button
 * and the _secondlay row, which onCreate registers with this activity as their listener.
 */
public class ResultActivity extends Activity implements OnClickListener{

	
	/**
	 * Product being shown. onCreate takes it from the productInfo Intent extra, reads most of the
	 * screen content from it, and passes it on to the activities opened from here.
	 */
	private ProductInfo	productInfo;
	
	/**
	 * Scanned code from the Intent, or "0" when absent; a 24-character value sets istf. It keys
	 * the expiry-date, message and product-record stores and is sent in the server requests.
	 */
	private String productInfoId;
	
	
	private PullToZoomListView _list;
	
	private ListViewAdapter _listAdapter;
	
	public AlertDialog alertProgress;
	
	
	
	private View line;
	
	/**
	 * 标题
	 */
	
	private RelativeLayout _titlebar;
	
	/**
	 * Top bar container. initSystemBar grows it by the status bar height, and its background alpha
	 * follows the scroll position.
	 */
	private RelativeLayout _listViewDrawer;
	
	/**
	 * Strip behind the status bar. initSystemBar gives it the status bar height, and it fades
	 * together with the title bar.
	 */
	private RelativeLayout _resdd;
	
	private Button backButton;

	private Button zButton;
	
	
	private TextView titleid;
	
	private ImageView _arrowidbg;
	private ImageView _arrowid;
	private View titleline;
	private int contentTextColor;
	private int textColor;


	private ImageView _datepick;
	
	private ImageView _datepickbg;


	/**
	 * Local like state. It is loaded from the zan table in onCreate, then set to 1 or 0 by
	 * ZanThread after a successful toggle. A value above 0 selects the liked drawable and the
	 * remove-like endpoint.
	 */
	private int zancount;
	
	/**
	 * Tab row in the title bar; the scroll code shows it only once the bar has reached full alpha.
	 */
	private RelativeLayout _radioLayout;
	
	public RadioButton selectbutton;
	
	/**
	 * 商品详情下面的
	 */
	private LinearLayout _secondlay;
	
	
	private TextView _test1;
	private TextView _test2;
	private Button _lads;
	
	public RadioButton rButton1;
	public RadioButton rButton2;
	public RadioButton rButton3;

	public TextView tView1;
	public TextView tView2;
	public TextView tView3;
	
	private int typeid;
	
	private Display display;

	private int height2;

	float x1;
	float x2;
	float y1;
	float y2;

	
	/**
	 * True while the list is dragged or flung. onScroll recomputes the title bar only while it is
	 * true, and the idle state clears it.
	 */
	private boolean scrollFlag = false;
	
	public boolean isbar = false;
	
	public boolean isrecord = false;
	
	public boolean isnotice = false;
	
	public boolean isman = false;
	
	public boolean isback = false;
	
	public boolean ismessage = false;
	
	public boolean istuijian = false;
	
	/**
	 * firstHeight is the height of row 0, and totalHeight is that height plus height2. onScroll
	 * records both while row 0 is visible; once row 0 has scrolled away they are used to estimate
	 * the distance already scrolled.
	 */
	private int firstHeight = 0;
	
	private int totalHeight = 0;
	
	/**
	 * Total like count from the server. ZanThread and GetZanThread write it on worker threads, and
	 * message 7 hands it to the adapter.
	 */
	public int allzan = 0;
	
	String imageString = "";
	
	String imageTextUrl = "";
	
	String checkstatusString = "";
	
	
	String color = "";
	
	
	public boolean isIsman() {
		return isman;
	}

	public void setIsman(boolean isman) {
		this.isman = isman;
	}

	public double getScore() {
		return score;
	}


	public void setScore(double score) {
		this.score = score;
	}


	public boolean isIsbar() {
		return isbar;
	}


	public void setIsbar(boolean isbar) {
		this.isbar = isbar;
	}


	/**
	 * The two accepted expiry patterns: onCreate tries yyyy-MM-dd first and falls back to
	 * yyyy/MM/dd.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");

	private ProducedateDaoService dateService;
	private MessageInfoDaoService _msin;
	private ZanRecordDaoService _zan;
	private ProduceRecordDaoService _productrecord;
	/**
	 * Counts the hidden tabs among rButton2 and rButton3 in onCreate, so a value of 2 means
	 * neither extra tab has content.
	 */
	private int pageviewcount = 0;

	public boolean isscan = false;
	
	/**
	 * On KitKat and later, makes the status bar translucent with the redn tint and makes room for
	 * it: the status bar height is added to _listViewDrawer's height and becomes _resdd's height.
	 * It dereferences _listViewDrawer, _titlebar and _resdd, so it must run after onCreate has
	 * found those views. onCreate overwrites the final opaque alphas with 0 right after the call.
	 */
	private void initSystemBar() {
		

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.redn));// 通知栏所需颜色
			// 状态栏高度，取不到系统值时使用默认尺寸
			int statusBarHeight1 = -1;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
			}
			if (statusBarHeight1 == -1) {
				statusBarHeight1 = getResources().getDimensionPixelSize(R.dimen.statusbar);
			}
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer.getLayoutParams();
			linearParams.height = linearParams.height + statusBarHeight1;
			_listViewDrawer.setLayoutParams(linearParams);
			RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) _resdd.getLayoutParams();
			linearParams2.height = statusBarHeight1;
			_resdd.setLayoutParams(linearParams2);
		}
		
		_listViewDrawer.getBackground().setAlpha(255);
		_titlebar.getBackground().setAlpha(255);
		_resdd.getBackground().setAlpha(255);
		
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS with a bitwise OR or AND-NOT, leaving the other
	 * window flags as they were. It then writes the attributes back so the window applies the
	 * change.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	public String getProductInfoId() {
		return productInfoId;
	}

	public void setProductInfoId(String productInfoId) {
		this.productInfoId = productInfoId;
	}
	
	public ProductInfo getProductInfo() {
		return productInfo;
	}


	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}
	
	
	
	/**
	 * Refreshes the list after comments arrive. It acts only when _rfInfo holds a non-empty data
	 * list; it then notifies the adapter and calls its clickButton1. It runs on the main thread
	 * through handler message 10.
	 */
	public void updateMessage(){
		if(_rfInfo != null)
			if(_rfInfo.getData() != null){
				if(_rfInfo.getData().size()>0)
				{
					_listAdapter.notifyDataSetChanged();
					_listAdapter.clickButton1();
			}
		}
		
	}

	/**
	 * 
	 * UI 显示
	 */
	private Handler handler = new Handler(){
        // Main-thread receiver for RatingTask. Message 10, the value of updateItem, triggers
        // updateMessage; all other codes are ignored.
        public void handleMessage(android.os.Message msg) {
	    
    		switch(msg.what) {
    		
    		case 10:
    			updateMessage();  
    			break;

    		default: break;
            
    		}
    	
        }
    };
    
	

	
	public RateInfo get_rfInfo() {
		return _rfInfo;
	}

	public void set_rfInfo(RateInfo _rfInfo) {
		this._rfInfo = _rfInfo;
	}
	/**
	 * Clears the field after dismissing, so the next showProgressDialog builds a fresh dialog. It
	 * does nothing when no dialog is showing.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Creates and shows the dialog only when none exists, so repeated calls never stack dialogs.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(ResultActivity.this, null,
					"验证中，请稍侯...");
		}
	}
	
	/**
	 * 
	 * 启动
	 */
	public static void startActivity(Activity activity){
		// Opens this screen with no extras and finishes the calling activity.
		activity.startActivity(new Intent(activity, ResultActivity.class));
		activity.finish();
	}
	
	@SuppressLint("NewApi")
	public void inittitle(){
		_list.setSelection(0);
		_listViewDrawer.getBackground().setAlpha(0);
		_titlebar.getBackground().setAlpha(0);
		_resdd.getBackground().setAlpha(0);
		_arrowidbg.setAlpha(255);
		_datepickbg.setAlpha(255);
		
		titleid.setAlpha(255);
		_datepick.setAlpha(255);
		_arrowid.setAlpha(255);
		_datepick.setImageResource(R.drawable.datepickelector);
		_arrowid.setImageResource(R.drawable.arrowrightselector);

		_radioLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 通过反射调用 ListView 的 trackMotionScroll 让列表滚动 y
	 * 
	 * @param listView
	 * @param activity
	 * @param y
	 */
	public void scrollVertical(final ListView listView, Activity activity, final int y) {

		if (listView == null)
			return;
		
		// Both arguments of the call are -y. The call is posted to the UI thread because it moves
		// views, and a null list returns before anything is posted.
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    		invokeMethod(listView, "trackMotionScroll", new Object[] { -y, -y }, new Class[] { int.class, int.class });
	        }
	    });
	}

	

	/**
	 * 调用object对象的methodName的Private方法
	 * 
	 * @param object
	 * @param methodName
	 * @param params
	 * @param paramTypes
	 * @return
	 */
	public Object invokeMethod(Object object, String methodName, Object[] params, Class[] paramTypes) {
	
		// Searches for the method by name and parameter types, starting at the object's runtime
		// class and moving up, stopping before Object, so methods declared on a superclass such as
		// ListView are found. It returns the method's result, or null when the object is null, no
		// class declares the method, or the invocation throws. Those exceptions are only printed.
		Object returnObj = null;
		if (object == null)
			return null;
	
		Class cls = object.getClass();
		Method method = null;
		// A failed lookup moves to the superclass and tries again; a hit leaves the loop with
		// method set.
		while (cls != Object.class) {
			try {
				method = cls.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException | SecurityException e) {
				cls = cls.getSuperclass();
				continue;
			}
			break;
		}
	
		if (method != null) {
			// setAccessible allows calling a method that is not public.
			method.setAccessible(true);
			try {
				returnObj = method.invoke(object, params);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	
		return returnObj;
	}
	
	/**
	 * Builds the whole screen, and the order of steps matters. Intent extras and the expiry date
	 * are read first. _obj is filled before the adapter is created. The views used by
	 * initSystemBar and by the scroll listener are looked up before either runs.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the saved login state into the static LoginStatus fields, which the role checks
		// and request bodies below read.
		LoginStatus.token = AndroidsPrefs.getToken(this, "");
		LoginStatus.roleid = AndroidsPrefs.getRole(this, 0);
		LoginStatus.supflag = AndroidsPrefs.getsubRole(this, 0);
		LoginStatus.username = AndroidsPrefs.getUsername(this, "");
		LoginStatus.userid = AndroidsPrefs.getUserid(this, "");
		
		// Screen size, manufacturer and density go into static Constants. The scroll code later
		// uses Constants.dni to turn 100 dp into pixels.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels; 
		Constants.width = width;
		Constants.height = height;
		Constants.manufacturer = Build.MANUFACTURER.toLowerCase();
		Constants.dni =  mDisplayMetrics.density;
		
		setContentView(R.layout.activity_result);
		 
		  
		_resdd = (RelativeLayout)findViewById(R.id.titlebae1);
		contentTextColor = getResources().getColor(R.color.result_content_text);
		Intent intent = getIntent();
		productInfoId = intent.getStringExtra("productInfoId");
		// A missing id falls back to "0", so the trim and length calls below always have a value.
		if(productInfoId == null)
			productInfoId = "0";
		// Callers must pass a serialized ProductInfo as the productInfo extra, because the
		// following lines read its fields directly.
		productInfo = (ProductInfo)intent.getSerializableExtra("productInfo");    
		expireDate = productInfo.getExpireDate();
		productDate = productInfo.getProductDate();
		shelfLife = productInfo.getShelfLife();
		productname = productInfo.getProductname();
		this.dateService = new ProducedateDaoService(this);
		this._msin = new MessageInfoDaoService(this);
		this._zan = new ZanRecordDaoService(this);
		this._productrecord = new ProduceRecordDaoService(this);
		istuijian = intent.getBooleanExtra("istuijian", false);
		// codetype is 1 for barcode scans and 0 otherwise. Together with typeid it keys the local
		// like record, matching how ZanThread and GetZanThread build their requests.
		int codetype = 0 ;
		if(intent.getBooleanExtra("isbarcode", false))
			codetype = 1;
		zButton = (Button)findViewById(R.id.zanbutton);
		// Recommended items (istuijian) skip the like button setup; the button is hidden further
		// down.
		if(!istuijian){
			zancount = this._zan.queryDateInfos(productInfo.typeid + "", codetype) ;
			
			zButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new ZanThread().start();
				}
			});
			// The drawable mirrors the local state: yzan when liked, dzan when not.
			if(zancount > 0) {
				zButton.setBackground(getResources().getDrawable(R.drawable.yzan));
			} else {
				zButton.setBackground(getResources().getDrawable(R.drawable.dzan));
			}
		}
		imageString = productInfo.getGoodsImage();
		imageTextUrl = productInfo.getImageTextUrl();
		// Expiry resolution, skipped for recommended items. A date saved locally for this id wins
		// over the product's expireDate. Otherwise the expireDate text is parsed, and when it is
		// blank the date is derived from productDate plus shelfLife. If nothing parses, expDate
		// stays at epoch 0, which the date button and the expiry alert treat as unknown.
		if(!istuijian){
			// getExpDate returns milliseconds; a value above 0 is formatted as yyyy-MM-dd so that
			// the parse below handles it like any other text.
			long exp = dateService.getExpDate(productInfoId);
			if(exp > 0){
				expireDate = sdf.format(new Date(exp));
			}
				
			if(!"".equals(expireDate.trim())){
				// If the yyyy-MM-dd parse fails, the slash pattern is tried; if both fail, expDate
				// keeps its previous value.
				try {
					expDate = sdf.parse(expireDate.trim());
				} catch (ParseException e) {
					try {
						expDate = sdf2.parse(expireDate.trim());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				
			}else{
				// Nothing is derived when either productDate or shelfLife is blank.
				if("".equals(productDate) || "".equals(shelfLife.trim())){
					
				}else{
					try {
						// Short production dates are padded to a full day before parsing: yyyy-MM
						// becomes yyyy-MM-01, and a bare year becomes yyyy-01-01. A value with
						// three parts is left as it is.
						String[] sz = productDate.split("-");
						if(sz.length != 3)
						if(sz.length == 2){
							productDate = productDate.trim()+"-01";
						}else if(sz.length == 1){
							productDate = productDate.trim()+"-01-01";
						}
						// getNum keeps only the digits of shelfLife, so "12个月" gives "12". The
						// unit character then selects the field, checked in this order: 年 adds
						// years, 月 months, 日 days. With no digits, or no unit, expDate ends up
						// equal to the production date.
						String number = getNum(shelfLife);
						expDate = sdf.parse(productDate.trim());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(expDate);
						if(!"".equals(number.trim())){
							if(shelfLife.indexOf("年") >= 0)
								calendar.add(Calendar.YEAR, Integer.parseInt(number.trim()));
							else if(shelfLife.indexOf("月") >= 0)
								calendar.add(Calendar.MONTH, Integer.parseInt(number.trim()));
							else if(shelfLife.indexOf("日") >= 0)
								calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(number.trim()));
							
							
						}
						expDate = calendar.getTime();		
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		// Launch flags from the Intent; later code checks each of them to choose endpoints,
		// dialogs and button visibility.
		isbar = intent.getBooleanExtra("isbarcode", false);
		isrecord = intent.getBooleanExtra("isrecord", false);
		isnotice = intent.getBooleanExtra("isnotice", false);
		isscan = intent.getBooleanExtra("scan", false);
		isback = intent.getBooleanExtra("isback", false);
		ismessage = intent.getBooleanExtra("ismessage", false);
		
		// Builds the section list for the adapter. Products whose IDType is not 1 start with the
		// product itself and its ProductInfo items. Then come the buttons entry, a Total, the
		// comment data, and, for non-barcode scans that carry them, the sale and activity entries.
		ButtonInfos bu = new ButtonInfos();
		if(productInfo.IDType!= 1){
			bu.chineseurl.addAll(productInfo.chineseurl);
			
			bu.inurl.addAll(productInfo.InspectReportUrl);
			
			_obj.add(productInfo);
			for (int i = 0; i < productInfo.ProductInfo.size(); i++) {
				_obj.add(productInfo.ProductInfo.get(i));
			}
			
		}
		
		// A 24-character id sets istf, which hides the _lads button further down.
		if(productInfoId != null && productInfoId.length() == 24){
			istf = true;
		}
		bu.otherFile.addAll(productInfo.otherFile);
		
		_obj.add(bu);
		
	
		Total tsv = new Total();
		_obj.add(tsv);
		_obj.add(_rfInfo);

		// Sale info is added only when it has a url or a platform and the scan was not a barcode;
		// the activity entry below follows the same rule with url or activitydetail.
		if(productInfo._saleinfo.url != null || productInfo._saleinfo.platform != null){
			if(!isbar)
			_obj.add(productInfo._saleinfo);}

		if(productInfo.ActivityInfo.url != null || productInfo.ActivityInfo.activitydetail != null){
			if(!isbar)
			_obj.add(productInfo.ActivityInfo);
		}
		
		// TagType 2 clears isshow, which is what makes the _secondlay verification row visible
		// below.
		if(productInfo.TagType ==2)
			bu.isshow = false;
		/*
		 * 标题
		 */
		backButton = (Button)findViewById(R.id.back);
		titleid = (TextView)findViewById(R.id.titleddcid);
		_radioLayout = (RelativeLayout)findViewById(R.id.titlelayout);
		// The back button finishes this screen and opens MainActivity, whereas the two arrow views
		// below only finish it.
		backButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent();
				intent.setClass(ResultActivity.this, MainActivity.class);
				startActivity(intent);
				
			}
		});

		_arrowid =(ImageView)findViewById(R.id.arrowid);
		_arrowidbg = (ImageView) findViewById(R.id.arrowidddbg);
		_arrowid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		_arrowidbg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		// _msin.update is called with this id as the screen opens. isred records whether the date
		// store already holds the id; it drives the red dot and the expiry alert.
		this._msin.update(productInfoId);
		boolean isred = this.dateService.isexit(productInfoId.trim());
		_datepick = (ImageView) findViewById(R.id.datepick);
		_datepickbg = (ImageView) findViewById(R.id.datepickbg);
		
		_redbg = (ImageView)findViewById(R.id.redbg);
		// Shared by the clock icon and its background. It hides the red dot and logs an analytics
		// event. With no known expiry, it opens ChangeDateDialog preset to today (month plus 1,
		// because Calendar months start at 0) and stores the picked date with flag true. With a
		// known expiry, it stores that date with flag false and shows ShowDateDialog.
		OnClickListener dateClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				_redbg.setVisibility(View.GONE);
				MobclickAgent.onEvent(ResultActivity.this, "EnterClock");
				if(expDate.getTime()==0){
					ChangeDateDialog changeDateDialog = new ChangeDateDialog(ResultActivity.this);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis());
					changeDateDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
					changeDateDialog.setProductid(productInfoId);
					changeDateDialog.show();	
					changeDateDialog.setDateListener(new ChangeDateDialog.OnDateListener() {
	         	    	
	         			@Override
	         			public void onClick(String year, String month, String day) {	
	         				// The picked year, month and day strings are joined into yyyy-MM-dd. A
	         				// parse failure leaves both expDate and the store unchanged.
	         				String dateString = year+"-"+month+"-"+day;
	         				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							try {
								Date date = sdf.parse(dateString);
								dateService.insertNoExit(productInfoId, productInfo.getProductname(), date.getTime(),true);
								expDate = date;
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
	         			}
	         			
	         		});
				}else{
					dateService.insertNoExit(productInfoId, productInfo.getProductname(), expDate.getTime(),false);
					ShowDateDialog showDateDialog = new ShowDateDialog(ResultActivity.this);
					showDateDialog.setProductid(productInfoId);
					showDateDialog.show();	
				}
			
			}
		};
		_datepick.setOnClickListener(dateClick);
		_datepickbg.setOnClickListener(dateClick);
		
	
		if(!isred){
			_redbg.setVisibility(View.VISIBLE);
		}
		// Recommended items lose the date controls, the like button and the red dot.
		if(istuijian){
			_datepick.setVisibility(View.GONE);
			_datepickbg.setVisibility(View.GONE);
			zButton.setVisibility(View.GONE);
			_redbg.setVisibility(View.GONE);
		}
		
		/*
		 * 
		 *  
		 *  绑定
		 */
		
		_list = (PullToZoomListView)findViewById(R.id.product);
		
	
		
		
		_secondlay = (LinearLayout)findViewById(R.id.secondlay);
		_lads = (Button)findViewById(R.id.laterN);
		LinearLayout _sdv = (LinearLayout)findViewById(R.id.buttonbo2);
		line = findViewById(R.id.linel);
		titleline = findViewById(R.id.linetit);
		// The verification row and its divider are shown only when isshow is false.
		if(!bu.isshow)
		{
			_secondlay.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			_secondlay.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		_test1 = (TextView)findViewById(R.id.textrz);
		_test2 = (TextView)findViewById(R.id.textts);
		
		// A product already verified (SaleFlag 1 or isver "1") shows the verified label in red.
		// Both branches register the row with this activity's onClick, which decides what a tap
		// does.
		if(productInfo.SaleFlag == 1 || "1".equals(productInfo.isver)){
			_test1.setText("涂层验证（已验证 ）");
			_test1.setTextColor(getResources().getColor(R.color.redn));
			_secondlay.setOnClickListener(this);
		}else{
			_secondlay.setOnClickListener(this);
		}	
		
		int vendorid = productInfo.vendorid;
		int _vendor = AndroidsPrefs.getVendorid(this, -1);
		
		// _lads becomes the supervision button only for role 2, or for role 3 with supflag 1.
		// Other role 3 users and all remaining roles get it hidden. istf, isrecord and istuijian
		// then hide it in every case.
		if(LoginStatus.roleid == 2 || (LoginStatus.roleid == 3 && LoginStatus.supflag == 1)){   
			_lads.setVisibility(View.VISIBLE);
			_lads.setText("后续监管");
			line.setVisibility(View.VISIBLE);
			_lads.setBackgroundColor(getResources().getColor(R.color.titlebar));
		}else if(LoginStatus.roleid == 3 ){
			_lads.setVisibility(View.GONE);
			_lads.setText("售后服务");
			line.setVisibility(View.GONE);
		}else{
			_lads.setVisibility(View.GONE);}
		
		
		if(istf)
			{
			_lads.setVisibility(View.GONE);
			_lads.setText("后续监管");}
		if(isrecord || istuijian)
				_lads.setVisibility(View.GONE);
		// The bottom bar _sdv is hidden when both its button and its row are hidden, so no empty
		// strip remains.
		if(_lads.getVisibility() == View.GONE && _secondlay.getVisibility() == View.GONE){
			line.setVisibility(View.GONE);
			_sdv.setVisibility(View.GONE);
		}else{
			_sdv.setVisibility(View.VISIBLE);
		}
		
		_lads.setOnClickListener(this);
		/*
		 * 列表
		 */
		ReustInfo rt = new ReustInfo();
		// Merges a 报检信息 section holding at most one entry into the 基本信息 section found before it,
		// then removes the merged section from _obj.
		ProductInfoItem _sdItem = null;
		for (int i = 0; i < _obj.size(); i++) {
			Object sd = _obj.get(i);
			if(sd instanceof ProductInfoItem){
				if("基本信息".equals(((ProductInfoItem) sd).text))
					_sdItem = (ProductInfoItem)sd;
				if("报检信息".equals(((ProductInfoItem) sd).text)){
					if(((ProductInfoItem) sd).data.size() <= 1){
						_sdItem.data.addAll(((ProductInfoItem) sd).data);
						_obj.remove(i);
					}
				}
			}
		}
		// rt wraps _obj, and the graphic and vendor intro sections are appended to _obj after that
		// call. _listobj holds rt as the adapter's single list entry.
		rt.set_obj(_obj);
		_obj.add(productInfo._graphicIntro);
		_obj.add(productInfo._VendorIntro);
	
		_listobj.add(rt);
		
		_listAdapter = new ListViewAdapter(this);
		_listAdapter.setList(_listobj);
		_list.setAdapter(_listAdapter);
		_list.setDivider(null);

		// Header images: recommended items get the ProdPics set. Then goodsImage is used when it
		// is non-empty, and otherwise the image-text url.
		if(istuijian)
			_list.getHeaderView().setImageUrls(productInfo.ProdPics);
		if(!"".equals(imageString)){
			_list.getHeaderView().setUrl(imageString);
		}else{
			_list.getHeaderView().setImageurl(imageTextUrl);
		}
		
		// A tap on a header image opens the gallery. With a non-empty code, the gallery gets the
		// code and the header's own multi flag. Otherwise, if the header reports several urls, it
		// gets the url array with true. With neither, a no-image toast is shown.
		_list.getHeaderView().setmImageCycleViewListener(new SlideShowViewPull.ImageCycleViewListener(){

			@Override
			public void onImageClick(String info, int postion, View imageView) {
					if((!"".equals(_list.getHeaderView().getCode()) && _list.getHeaderView().getCode() != null) || _list.getHeaderView().getIsUrlManay()){
						if(_list.getHeaderView().getCode() != null && !"".equals(_list.getHeaderView().getCode())){
							startImagePagerDoinActivity(_list.getHeaderView().getCode(), ResultActivity.this,_list.getHeaderView().getCurrentItem(),_list.getHeaderView().getIsManay());
						}else{
							startImagePagerDoinActivity(_list.getHeaderView().getImageUrls(), ResultActivity.this,_list.getHeaderView().getCurrentItem(),true);
						}
					}else
						ToastUtil.showToastCenter(ResultActivity.this,"暂无图片",Toast.LENGTH_LONG);
		
			}
		});
	
		
		checkstatusString = productInfo.Checkstatus();
		
		color = productInfo.CheckstatusColor();
		_list.getHeaderView().setColor(color);
		_list.getHeaderView().setTextString(productInfo.getstatusdesc());
		_list.getHeaderView().initPlay();
		// When a check status exists, both the status image and its text open BrowserInsActivity
		// on the server's validation page for this vendor. They pass along the launch flags and
		// the product, and finish this screen. Without a status, both views are hidden.
		if(!"".equals(checkstatusString) && checkstatusString != null){
			_list.getHeaderView().getAcImage().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String brourl = Constants.URL+"/appweb/valid.jsp?pid="+productInfo.vendorid;
					
					
					Intent intent = new Intent();
					intent.putExtra("url", brourl);
					intent.putExtra("name", "已认证");
					intent.putExtra("isbarcode", isbar);
					intent.putExtra("productInfoId", productInfoId);
					intent.putExtra("productInfo", productInfo);
					intent.putExtra("isrecord", isrecord);
					intent.putExtra("scan", isscan);
					intent.putExtra("istuijian", istuijian);
					intent.putExtra("isnotice", isnotice);
					intent.setClass(ResultActivity.this, BrowserInsActivity.class);
			        startActivity(intent);
			        finish();
				}
			});	
			
			_list.getHeaderView().getTextingo().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String brourl = Constants.URL+"/appweb/valid.jsp?pid="+productInfo.vendorid;
					
					Intent intent = new Intent();
					intent.putExtra("url", brourl);
					intent.putExtra("name", "已认证");
					intent.putExtra("isbarcode", isbar);
					intent.putExtra("productInfoId", productInfoId);
					intent.putExtra("productInfo", productInfo);
					intent.putExtra("isrecord", isrecord);
					intent.putExtra("scan", isscan);
					intent.putExtra("istuijian", istuijian);
					intent.putExtra("isnotice", isnotice);
					intent.setClass(ResultActivity.this, BrowserInsActivity.class);
			        startActivity(intent);
			        finish();
				}
			});	
		}else{
			_list.getHeaderView().getAcImage().setVisibility(View.GONE);
			_list.getHeaderView().getTextingo().setVisibility(View.GONE);
		
		}
		
		// These two views must be found before initSystemBar runs, because it changes their size
		// and alpha.
		_listViewDrawer = (RelativeLayout)findViewById(R.id.resultLayout);
		_titlebar = (RelativeLayout)findViewById(R.id.titlebae);
	
		initSystemBar();
		
		// The bar starts fully transparent and is faded in only as the list scrolls.
		_listViewDrawer.getBackground().setAlpha(0);
		_titlebar.getBackground().setAlpha(0);
		_resdd.getBackground().setAlpha(0);
		
		titleline.getBackground().setAlpha(0);
		titleid.setAlpha(0);
		// textColor keeps the title's default color; the scroll code later replaces only its alpha
		// byte.
		textColor = titleid.getTextColors().getDefaultColor();
		
		/*
		 * 滚动
		 */
		
		
		_list.setOnScrollListener(new OnScrollListener() {

			// Every state change recomputes height2 as the adapter's height minus 100 dp. Idle and
			// fling both set the bar from the first visible row: within 10 px of the top
			// everything is transparent and the light icons return; further down, alpha rises with
			// the distance. A touch scroll only sets scrollFlag, leaving the live updates to
			// onScroll.
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				height2  = (int) (_listAdapter.getHeight() - 100*Constants.dni);
				switch (arg1) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					if (_list.getFirstVisiblePosition() == 0) {
						View _view = _list.getChildAt(0);
						
						int top = _view.getTop();
						int height = _view.getHeight();
						if(top >= -10){
							_listViewDrawer.getBackground().setAlpha(0);
							_titlebar.getBackground().setAlpha(0);
							_resdd.getBackground().setAlpha(0);
							
							titleline.getBackground().setAlpha(0);
							titleid.setAlpha(0);
							_arrowidbg.setAlpha(255);
							_datepickbg.setAlpha(255);
							_radioLayout.setVisibility(View.GONE);
							_datepick.setImageResource(R.drawable.datepickelector);
							_arrowid.setImageResource(R.drawable.arrowrightselector);
						}else{
							height += height2;
							// Maps the scroll distance onto 0..255 over the row height plus
							// height2. For example, a 600 px row with height2 400 gives 1000, and
							// top -400 gives 400*255/1000 = 102, a partly shown bar. At top -1000
							// the value reaches 255 and the tab row appears.
							int apth = (Math.abs(top) * 255 / height); /* 255 设置到最大alpha */
							if (apth >= 255){
								apth = 255;
								_radioLayout.setVisibility(View.VISIBLE);
							}else{_radioLayout.setVisibility(View.GONE);}	
							
							titleid.setAlpha(apth);
							_arrowidbg.setAlpha(255-apth);
							_datepickbg.setAlpha(255-apth);
							// |255 - 2*apth| fades the icons out and back in: 255 at apth 0, about
							// 0 at 127, and 255 again at 255; apth 102 gives 51. The images swap
							// from the light set to the dark set at 127, when they are nearly
							// invisible.
							_datepick.setAlpha(Math.abs(255-apth*2));
							_arrowid.setAlpha(Math.abs(255-apth*2));
							if(apth <=127){
								_datepick.setImageResource(R.drawable.datepickelector);
								_arrowid.setImageResource(R.drawable.arrowrightselector);
								
							}else{
								_datepick.setImageResource(R.drawable.time);
								_arrowid.setImageResource(R.drawable.buleback);
							}
							_listViewDrawer.getBackground().setAlpha(apth);
							_titlebar.getBackground().setAlpha(apth);
							titleline.getBackground().setAlpha(apth);
							_resdd.getBackground().setAlpha(apth);

							// Replaces the alpha byte of the default title color: with textColor
							// 0xFF333333 and apth 128, the result is 0x80333333.
							int textColortmp = textColor & 0xffffff | apth<<24;
						
				    
							titleid.setTextColor(textColortmp);
							
							_listViewDrawer.setVisibility(View.VISIBLE);				
						}
						
					
					
					} else {
						View _view = _list.getChildAt(0);
						
						int top = _view.getTop();
						// Past row 0, the distance is estimated as the height of row 0 plus how
						// far the current top row has moved, using the values onScroll saved. For
						// example, (100 + 600) * 255 / 1000 gives 178.
						int apth = (Math.abs(top)+firstHeight) * 255 / (totalHeight); /* 255 设置到最大alpha */
						if (apth > 255){
							apth = 255;
							_radioLayout.setVisibility(View.VISIBLE);
						}else{_radioLayout.setVisibility(View.GONE);}
						_arrowidbg.setAlpha(255-apth);
						_datepickbg.setAlpha(255-apth);
						_datepick.setAlpha(Math.abs(255-apth*2));
						
						
						int textColoremp = textColor & 0xffffff | apth<<24;
				      
						titleid.setTextColor(textColoremp);
						_listViewDrawer.getBackground().setAlpha(apth);
						_titlebar.getBackground().setAlpha(apth);
						titleline.getBackground().setAlpha(apth);
						_resdd.getBackground().setAlpha(apth);

						_listViewDrawer.setVisibility(View.VISIBLE);
						
								
				

					}
					
			
					break;
				// A touch scroll only raises scrollFlag, so that onScroll takes over the updates.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				// A fling applies the idle calculation once at its start and keeps scrollFlag
				// true, so onScroll goes on updating while the list moves.
				case OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = true;
					if (_list.getFirstVisiblePosition() == 0) {
						View _view = _list.getChildAt(0);
						
						int top = _view.getTop();
						int height = _view.getHeight();
						if(top >= -10){
							_listViewDrawer.getBackground().setAlpha(0);
							_titlebar.getBackground().setAlpha(0);
							_resdd.getBackground().setAlpha(0);
							
							
							titleid.setAlpha(0);
							_arrowidbg.setAlpha(255);
							_datepickbg.setAlpha(255);
							_radioLayout.setVisibility(View.GONE);
							_datepick.setImageResource(R.drawable.datepickelector);
							_arrowid.setImageResource(R.drawable.arrowrightselector);
						}else{
							height += height2;
							int apth = (Math.abs(top) * 255 / height); /* 255 设置到最大alpha */
								
							if (apth >= 255){
								apth = 255;
								_radioLayout.setVisibility(View.VISIBLE);
							}else{_radioLayout.setVisibility(View.GONE);}

							titleid.setAlpha(apth);
							_arrowidbg.setAlpha(255-apth);
							_datepickbg.setAlpha(255-apth);
							_datepick.setAlpha(Math.abs(255-apth*2));
							_arrowid.setAlpha(Math.abs(255-apth*2));
							if(apth <=127){
								_datepick.setImageResource(R.drawable.datepickelector);
								_arrowid.setImageResource(R.drawable.arrowrightselector);
								
							}else{
								_datepick.setImageResource(R.drawable.time);
								_arrowid.setImageResource(R.drawable.buleback);
							
							}
							int textColortmp = textColor & 0xffffff | apth<<24;
				    
							titleid.setTextColor(textColortmp);
							_listViewDrawer.getBackground().setAlpha(apth);
							_titlebar.getBackground().setAlpha(apth);
							titleline.getBackground().setAlpha(apth);
							_resdd.getBackground().setAlpha(apth);

							_listViewDrawer.setVisibility(View.VISIBLE);
						}
					
					} else {
						View _view = _list.getChildAt(0);
						
						int top = _view.getTop();
						int apth = (Math.abs(top)+firstHeight) * 255 / (totalHeight); /* 255 设置到最大alpha */
						if (apth > 255){
							apth = 255;
							_radioLayout.setVisibility(View.VISIBLE);
						}else{_radioLayout.setVisibility(View.GONE);}
						_arrowidbg.setAlpha(255-apth);
						_datepickbg.setAlpha(255-apth);
						_datepick.setAlpha(Math.abs(255-apth*2));
						
						
						int textColoremp = textColor & 0xffffff | apth<<24;
				      
						titleid.setTextColor(textColoremp);
						_listViewDrawer.getBackground().setAlpha(apth);
						_titlebar.getBackground().setAlpha(apth);
						titleline.getBackground().setAlpha(apth);
						_resdd.getBackground().setAlpha(apth);

						_listViewDrawer.setVisibility(View.VISIBLE);
					}
					break;
				}

			}

			// Updates the bar continuously while scrollFlag is set. While row 0 is visible, it
			// also saves firstHeight and totalHeight for use after row 0 leaves. Beyond row 0 it
			// always shows the dark icon set. It computes its own local height2 instead of using
			// the field.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int height2 = (int) (_listAdapter.getHeight() - 100*Constants.dni);
				View _view;
				int top;
				int height;

				if (scrollFlag && firstVisibleItem == 0) {
					_view = _list.getChildAt(firstVisibleItem);
					
					top = _view.getTop();
					firstHeight =  _view.getHeight();
					totalHeight =  _view.getHeight()+height2;
					if(top >= -10){
						_listViewDrawer.getBackground().setAlpha(0);
						_titlebar.getBackground().setAlpha(0);
						_resdd.getBackground().setAlpha(0);
						
						titleline.getBackground().setAlpha(0);
						titleid.setAlpha(0);
						_arrowidbg.setAlpha(255);
						_datepickbg.setAlpha(255);
						_radioLayout.setVisibility(View.GONE);
						_datepick.setImageResource(R.drawable.datepickelector);
						_arrowid.setImageResource(R.drawable.arrowrightselector);
					}else{
						titleid.setAlpha(255);		
						int apth = Math.abs(top) * 255 / (totalHeight); /* 255 设置到最大alpha */
						if (apth > 255)
							apth = 255;
						else{
							_radioLayout.setVisibility(View.GONE);
						}
						_arrowidbg.setAlpha(255-apth);
						_datepickbg.setAlpha(255-apth);
						_datepick.setAlpha(Math.abs(255-apth*2));
						_arrowid.setAlpha(Math.abs(255-apth*2));
						
						if(apth <=127){
							_datepick.setImageResource(R.drawable.datepickelector);
							_arrowid.setImageResource(R.drawable.arrowrightselector);
							
						}else{
							_datepick.setImageResource(R.drawable.time);
							_arrowid.setImageResource(R.drawable.buleback);
						}
						
						int textColoremp = textColor & 0xffffff | apth<<24;
				      
						titleid.setTextColor(textColoremp);
						
						_listViewDrawer.getBackground().setAlpha(apth);
						_titlebar.getBackground().setAlpha(apth);
						titleline.getBackground().setAlpha(apth);
						_resdd.getBackground().setAlpha(apth);

						_listViewDrawer.setVisibility(View.VISIBLE);
					}
					// While row 0 is visible, the tab row is hidden at the end of each update,
					// even when apth reached 255.
					_radioLayout.setVisibility(View.GONE);
				} else if (scrollFlag && firstVisibleItem != 0) {
					_view = _list.getChildAt(0);
					
					top = _view.getTop();
					height =  _view.getHeight();
					titleid.setAlpha(255);
					
					int apth = (Math.abs(top)+firstHeight) * 255 / (totalHeight); /* 255 设置到最大alpha */
					if (apth > 255){
						apth = 255;
						_radioLayout.setVisibility(View.VISIBLE);
					}else{_radioLayout.setVisibility(View.GONE);}
					
					_arrowidbg.setAlpha(255-apth);
					_datepickbg.setAlpha(255-apth);
					_datepick.setAlpha(Math.abs(255-apth*2));
					_arrowid.setAlpha(Math.abs(255-apth*2));
					
					_datepick.setImageResource(R.drawable.time);
					_arrowid.setImageResource(R.drawable.buleback);
					
					int textColoremp = textColor & 0xffffff | apth<<24;
			      
					titleid.setTextColor(textColoremp);
					
					_listViewDrawer.getBackground().setAlpha(apth);
					_titlebar.getBackground().setAlpha(apth);
					titleline.getBackground().setAlpha(apth);
					_resdd.getBackground().setAlpha(apth);

					_listViewDrawer.setVisibility(View.VISIBLE);
				}
			}

		});
		
		
		 
		// Barcode scans hide the whole bottom bar, overriding the role logic above.
		if(isbar){
			_lads.setVisibility(View.GONE);
			_lads.setText("售后服务");
			line.setVisibility(View.GONE);
			_sdv.setVisibility(View.GONE);
		}
		// When the screen was opened with isnotice (and not isback), or with ismessage, the date
		// dialog is shown 300 ms later through postDelayed on _secondlay.
		if(isnotice && !isback)
		{
			_secondlay.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					

	 				ShowDateDialog showDateDialog = new ShowDateDialog(ResultActivity.this);
	 				showDateDialog.setProductid(productInfoId);
	 				showDateDialog.show();	
					
				}
			}, 300);
		
		}
		if(ismessage)
		{
			_secondlay.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					

	 				ShowDateDialog showDateDialog = new ShowDateDialog(ResultActivity.this);
	 				showDateDialog.setProductid(productInfoId);
	 				showDateDialog.show();	
					
				}
			}, 300);
		
		}
		// Posts a comment request on a worker thread, to the barcode endpoint for barcode scans
		// and to the ccode endpoint otherwise. Only a 200 response is read and parsed.
		new Thread() {

			public void run() {
				// The body is a single form field, json=, holding a single-quoted object built by
				// string concatenation.
				String requestBody = "json={'barcode':'" + productInfoId + "'" + "," + "'roleid':" + LoginStatus.roleid + "," +
						"'usermobilephone':'" + Constants.phonenum + "'" + ","
						+ "'imei':'" + Constants.imei + "'" + ",'uuid':'" + Constants.uuid
						+ "'" + ",'currentpage':0" + ","
						+ "'pagesize':'10'" + ",'stime':'" + Constants.versioninfo + "'" + ","
						+ "'etime':'" + Constants.uuid + "'" + "}";

				try {
					String hoString ;
					if(isbar)
						hoString = Constants.URL + "/getbarcodecomment.action";
					else 
						hoString = Constants.URL + "/getccodecomment.action";
					HttpResponse post = htc.getPostMethod(hoString,
							requestBody.getBytes(), 30 * 1000);

					if (post.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(post
								.getEntity());
						LoginAction _log = JsonUtils.fromJson(result,
								LoginAction.class);
						_log.getResult();
					
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}.start();	
		 
		_radioLayout.setVisibility(View.GONE);
		
		// Expiry alert, shown only when the id was not yet in the date store, the screen was not
		// opened from a notice, and an expiry is known. daysBetween returns 0 on the expiry day
		// itself, so that day already counts as expired. A scanned product also gets a type 1
		// message stored. The dialog is shown unless isback or ismessage is set.
		if(!isred && !isnotice){
			 if(expDate.getTime() > 0){
				 int dateb = 0;
				try {
					dateb = daysBetween(new Date(System.currentTimeMillis()), expDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				 if(dateb<=0){
				
					 if(this.isscan){
						 MessageInfoBase min = new MessageInfoBase();
							min.productid = productInfoId;
							min.productinfo = productInfo.json;
							min.imgeurl = productInfo.getImageUrl();
							min.productname = "您的商品: \""+productInfo.getProductname()+"\"已过期,请查看";
							min.type = 1;
							this._msin.insert(min);
					 }
					 AlertDialog alertDialog = new AlertDialog.Builder(ResultActivity.this).create();
					 if(!isback && !ismessage)
							alertDialog.show();
					 	Window window = alertDialog.getWindow();
					 	window.setContentView(R.layout.dialog_timeout_show);
					 	TextView tv_title = (TextView)window.findViewById(R.id.tv_dialog_message);
					 	tv_title.setText("你扫描过的\"" +productname+ "\"已经过期");
					 	Button tv_button = (Button)window.findViewById(R.id.btn_myinfo_sure);
					 	tv_button.setOnClickListener(new OnClickListener() {
				
					 		@Override
					 		public void onClick(View arg0) {
					 			alertDialog.dismiss();
					 		}
					 	});
				 }
			 }
		}
		
		rButton1 = (RadioButton)findViewById(R.id.titlebutton1);
		rButton2 = (RadioButton)findViewById(R.id.titlebutton2);
		rButton3 = (RadioButton)findViewById(R.id.titlebutton3);

		tView2 = (TextView)findViewById(R.id.tview2);
		tView3 = (TextView)findViewById(R.id.tview3);
		
		// Tab 2 is hidden and counted when the graphic intro has nothing to show. In mode 0 that
		// means both its content and the ImageTextInfo content are empty. In other modes, with
		// isdirect 0 or 1, it means its resource is empty. A non-empty module name becomes the tab
		// label.
		if(getProductInfo()._graphicIntro.mode == 0){
			if("".equals(getProductInfo()._graphicIntro.content) || getProductInfo()._graphicIntro.content == null){
				if(getProductInfo().ImageTextInfo.content != null && !"".equals(getProductInfo().ImageTextInfo.content)){	
				}else{
					rButton2.setVisibility(View.GONE);
					tView2.setVisibility(View.GONE);
					pageviewcount++;
				}	
			}
			if(!"".equals(getProductInfo()._graphicIntro.modulename)){
				rButton2.setText(getProductInfo()._graphicIntro.modulename);
			}
		}else{
			if(getProductInfo()._graphicIntro.isdirect ==1){
				if("".equals(getProductInfo()._graphicIntro.resource) || getProductInfo()._graphicIntro.resource == null){
					rButton2.setVisibility(View.GONE);
					tView2.setVisibility(View.GONE);
					pageviewcount++;
				}
			}else if (getProductInfo()._graphicIntro.isdirect ==0) {
				if("".equals(getProductInfo()._graphicIntro.resource) || getProductInfo()._graphicIntro.resource== null){
					rButton2.setVisibility(View.GONE);
					tView2.setVisibility(View.GONE);
					pageviewcount++;
				}
			}	
			if(!"".equals(getProductInfo()._graphicIntro.modulename)){
				rButton2.setText(getProductInfo()._graphicIntro.modulename);
			}
		}
		
		// Tab 3 follows the same rule for the vendor intro, but is hidden only when relprods is
		// also empty.
		if(getProductInfo()._VendorIntro.mode == 0){
			if(getProductInfo()._VendorIntro.relprods.size() == 0 &&("".equals(getProductInfo()._VendorIntro.content) || getProductInfo()._VendorIntro.content == null)){
				rButton3.setVisibility(View.GONE);
				tView3.setVisibility(View.GONE);
				pageviewcount++;
			}
			
			if(!"".equals(getProductInfo()._VendorIntro.modulename)){
				rButton3.setText(getProductInfo()._VendorIntro.modulename);
			}
		}else{
			if(getProductInfo()._VendorIntro.isdirect ==1){
				if(getProductInfo()._VendorIntro.relprods.size() == 0 && ("".equals(getProductInfo()._VendorIntro.resource) || getProductInfo()._VendorIntro.resource == null)){
					rButton3.setVisibility(View.GONE);
					tView3.setVisibility(View.GONE);
					pageviewcount++;
				}
			}else if (getProductInfo()._VendorIntro.isdirect ==0) {
				if(getProductInfo()._VendorIntro.relprods.size() == 0 && ("".equals(getProductInfo()._VendorIntro.resource)|| getProductInfo()._VendorIntro.resource == null)){
					rButton3.setVisibility(View.GONE);
					tView3.setVisibility(View.GONE);
					pageviewcount++;
				}
			}	
			if(!"".equals(getProductInfo()._VendorIntro.modulename)){
				rButton3.setText(getProductInfo()._VendorIntro.modulename);
			}
		}
	
		_listAdapter.setViewlist(pageviewcount);

		// With both extra tabs hidden, the radio group is removed and the plain title is shown
		// instead.
		if(pageviewcount == 2){
			findViewById(R.id.rgroupid).setVisibility(View.GONE);
			titleid.setVisibility(View.VISIBLE);
		}else{
			titleid.setVisibility(View.GONE);
		}
		
		// Tab taps go through verifyHandler codes 8, 9 and 10, which call the adapter's
		// clickButton1, clickButton2 and clickButton3.
		rButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verifyHandler.sendEmptyMessage(8);
			}
		});
		rButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				verifyHandler.sendEmptyMessage(9);
			}
		});
		rButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verifyHandler.sendEmptyMessage(10);
			}
		});
		selectbutton = rButton1;

		
		// Fetches the like total and registers this activity with CrashApplication.
		new GetZanThread().start();
		CrashApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Two gallery overloads, taking either a single url string or an array. The current header
	 * position and the flag are passed on unchanged to ImageGalleryBgActivity.
	 */
	private void startImagePagerDoinActivity(String url , Activity ac,int cut,boolean result) {
		ImageGalleryBgActivity.startActivity(ac, url, cut,result);
	}
	private void startImagePagerDoinActivity(String[] url , Activity ac,int cut,boolean result) {
		ImageGalleryBgActivity.startActivity(ac, url, cut,result);
	}
	
	
	/*** 
     * 计算两个日期之间相差的天数 
     * @param smdate 较小的时间 
     * @param bdate  较大的时间 
     * @return 相差天数 
     * @throws ParseException  
     */  
    public  int daysBetween(Date smdate,Date bdate) throws ParseException    
    {    
        // Formats both dates as yyyy-MM-dd and parses them back, dropping the time of day, so the
        // result counts calendar days. Now at any hour and an expiry three days later give 3, the
        // same day gives 0, and an earlier bdate gives a negative number.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
        smdate=sdf.parse(sdf.format(smdate));  
        bdate=sdf.parse(sdf.format(bdate));  
        Calendar cal = Calendar.getInstance();    
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        long between_days=(time2-time1)/(1000*3600*24);  
            
       // The long day count is converted to int through its decimal string.
       return Integer.parseInt(String.valueOf(between_days));           
    }  
	
	/**
	 * Returns the ASCII digits 0-9 of str (char codes 48 to 57) in their original order, dropping
	 * every other character. "保质期24个月" gives "24", and empty or all-blank input gives an empty
	 * string.
	 */
	private String getNum(String str){
		String s = str.trim();
		String str2="";  
		if(s == null || "".equals(s))
			return str2;
	    for(int   i=0;i<s.length();i++){  
	      if(s.charAt(i)>=48   &&   s.charAt(i)<=57){  
	        str2+=s.charAt(i);  
	      }      
	    }
	    return  str2;  
	}
	
	/**
	 * Sections fed to the adapter through ReustInfo; onCreate fills them.
	 */
	private ArrayList<Object> _obj = new ArrayList<Object>();
	
	private ArrayList<Object> _listobj = new ArrayList<Object>();
	
	/**
	 * Comment data shown by the adapter. It starts empty, is added to _obj in onCreate, and is
	 * replaced by a newer RateInfo from RatingTask on a worker thread.
	 */
	public RateInfo			_rfInfo = new RateInfo();
	
	/**
	 * HTTP helper used by the comment thread in onCreate; the inner thread classes create their
	 * own instances.
	 */
	private HttpClientExample htc = new HttpClientExample();

	private ImageView _redbg;

	public ProgressDialog ShowProgress;

	private ProgressDialog mProgressDialog;

	/**
	 * Sizes a layout to the screen area below the status bar: the height is the screen height
	 * minus the top of the visible window frame, and the width is the full screen width.
	 */
	private void setParams(ViewGroup.LayoutParams lay){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// 状态栏占height
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	
	}
	/**
	 * Message code that RatingTask sends to handler; it must stay equal to the case 10 handled
	 * there.
	 */
	private int updateItem = 10;
	private double score= 0;
	private String productDate = "";
	private String expireDate = "";
	private String shelfLife = "";
	/**
	 * Epoch 0 means the expiry is unknown; the date button and the expiry alert both test for it.
	 */
	private Date expDate = new Date(0);
	private String productname= "";
	private boolean istf = false;
	
	/**
	 * Asks for the second-verification code in an AlertDialog with an EditText, where Enter hides
	 * the keyboard. On confirm with a code, it writes true into the mShowing field of the dialog's
	 * superclass by reflection and creates a SecondVerifyThread on verifyHandler with the id and
	 * code. 100 ms later it shows the progress dialog and starts the thread. The result comes back
	 * as message 1, 2 or -1.
	 */
	private void inputTitleDialog() {
		final EditText edit = new EditText(this);
		 edit.setFocusable(true);
		 edit.setOnKeyListener(new OnKeyListener() {
		 @Override
		 public boolean onKey(View v, int keyCode, KeyEvent event) {
		  if (event.getAction() == KeyEvent.ACTION_DOWN
		    && keyCode == KeyEvent.KEYCODE_ENTER) {
			  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
			  return true;
		  } else
		  return false;
		 }
		 });
		 AlertDialog.Builder builder;
		 builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.second_verify).setMessage(R.string.second_verify_guide);
		 builder.setView(edit);
		 builder.setPositiveButton(getString(R.string.confirm),
		   new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 String inputCode = edit.getText().toString();
		 if (inputCode == null || inputCode.length() == 0) {
			 Field field = null;
			 try {
			 field = dialog.getClass().getSuperclass()
			   .getDeclaredField("mShowing");
			 field.setAccessible(true);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		  } else {
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
				thread = new SecondVerifyThread(verifyHandler, productInfoId, inputCode);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showProgressDialog();
						thread.start();
					}
				}, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		 }
		 });
		 builder.setNegativeButton(getString(R.string.cancel),
		 new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
		  }
		 });
		 AlertDialog dialog = builder.create();
		 // Clearing these flags and requesting the visible soft-input state makes the keyboard
		 // open together with the dialog.
		 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		 dialog.show();

	}

	public SecondVerifyThread thread;

	/**
	 * Main-thread dispatcher for every worker in this class. Codes -1, 1 and 2 come from
	 * SecondVerifyThread and are handled only once thread is set; codes above 2 are always
	 * handled. Each handled code first dismisses the verification progress dialog.
	 */
	public Handler verifyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg.what=" + msg.what);
			if (thread != null || msg.what > 2) {
				dismissProgressDialog();
				switch (msg.what) {
				case -1:
					new AlertDialog.Builder(ResultActivity.this)
							.setTitle(R.string.prompt)
							.setMessage(R.string.network_error)
							.setNegativeButton(R.string.confirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).setCancelable(false).show();
					break;
				// Verification passed: the product record is updated and the server text is shown.
				// On confirm, the product is marked SaleFlag 1, so a later tap on the row gives
				// the already-verified warning instead of the code dialog.
				case 1:
					String result = (String) msg.obj;
					System.out.println("二次验证结果=="+result);
					_productrecord.updateProduInfo(productInfoId);
					AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this).setTitle("认证结果").
							setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									productInfo.SaleFlag = 1;
									_test1.setText("涂层验证（已验证 ）");
									_test1.setTextColor(getResources().getColor(R.color.redn));
								}
							}).setCancelable(false);
					if (result != null) {
						builder.setMessage(result);
					}
					builder.show();
					break;
				case 2:
					String error = (String) msg.obj;
					AlertDialog.Builder builder2 = new AlertDialog.Builder(ResultActivity.this).setTitle("提示").
							setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setCancelable(false);
					if (error != null) {
						builder2.setMessage(error);
					}
					builder2.show();
					break;
				// Code 3 opens the loading dialog ShowProgress, and codes 4 and 5 close it. Code 4
				// also toasts sdsString, which the sending thread sets just before posting.
				case 3:
					ShowProgress = ProgressDialog.show(ResultActivity.this,
							"请稍候..", "信息加载中..", true, false);
					break;
				case 4:
					if (ShowProgress != null)
						ShowProgress.dismiss();
					ToastUtil.showToastCenter(ResultActivity.this,sdsString, Toast.LENGTH_SHORT);
					break;
				case 5:
					if (ShowProgress != null)
						ShowProgress.dismiss();
					break;
				// Runs after a like toggle. When liked, it sets the liked drawable and shows a
				// dialog offering to rate; rating needs a login unless comments already exist.
				// When unliked, it restores the plain drawable. Both cases refresh the total with
				// GetZanThread.
				case 6:		
					if (zancount > 0) {
						zButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.yzan));
						final AlertDialog alertDialog = new AlertDialog.Builder(ResultActivity.this).create();
		            	Window window = alertDialog.getWindow();
		            	alertDialog.show();
		            	window.setContentView(R.layout.dialog_zan_show);
		            	Button nopp = (Button)window.findViewById(R.id.nopingjia);
		            	nopp.setOnClickListener(new OnClickListener() {		
		            		@Override
		            		public void onClick(View arg0) {
		            			alertDialog.dismiss();
		            		}
		            	});	
		            	final Button tv_button = (Button)window.findViewById(R.id.qupingjia);
		            	tv_button.setOnClickListener(new OnClickListener() {
		            		
		            		@Override
		            		public void onClick(View arg0) {
		            			if(!LoginStatus.islogin && get_rfInfo().getData().size() <= 0){
		            				Intent intent = new Intent();
									intent.putExtra("ismain", false);
									intent.setClass(ResultActivity.this, LoginActivity.class);
									startActivity(intent);
		            			}else{
			            			Intent intent = new Intent();
			            			intent.setClass(ResultActivity.this, RatingActivity.class);
			            			intent.putExtra("productinfo", getProductInfo());
			    					intent.putExtra("productid", getProductInfoId());
			    					intent.putExtra("scores", getScore());
			    					intent.putExtra("isbar", isIsbar());
			    					intent.putExtra("isman", isIsman());
			    					startActivity(intent);
		            			}
		            			
		            			alertDialog.dismiss();
		            		}
		            	});   
					} else {
						zButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.dzan));
					}
					new GetZanThread().start();
					break;
				// Passes the latest allzan total to the adapter.
				case 7:		
					
					_listAdapter.setZancount(allzan); 
					break;
				case 8:			
					_listAdapter.clickButton1();
					
					break;
				// Tabs 2 and 3 re-check selectbutton, which onCreate sets to rButton1.
				case 9:			
					_listAdapter.clickButton2();
					selectbutton.setChecked(true);
						break;
				case 10:			
					_listAdapter.clickButton3();
					selectbutton.setChecked(true);
					break;
				}
			}
		}
	};

	private String sdsString;
	
	public String getSdsString() {
		return sdsString;
	}

	public void setSdsString(String sdsString) {
		this.sdsString = sdsString;
	}

	/**
	 * Static, so the image loader is configured at most once per process, however many instances
	 * call initImageLoader.
	 */
	private static boolean loaded = false;

	/**
	 * Configures the global ImageLoader: lower thread priority, a single cached size per image in
	 * memory, MD5 file names for the disk cache, newest requests first, and debug logging.
	 */
	public void initImageLoader(Context context) {
		if (!loaded) {
			loaded = true;
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Each resume reloads the comments and the like total, starts the analytics page, and restores
	 * the title bar for the current scroll position.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		new RatingTask().execute("");
		new GetZanThread().start();
		MobclickAgent.onPageStart("ResultActivity"); //统计页面
	    MobclickAgent.onResume(this);
	    initback();
		super.onResume();
	}
	/**
	 * Applies the same alpha rules as the idle scroll state without waiting for a scroll event.
	 * The row-0 branch does nothing while the list has no child yet. Past row 0 it uses
	 * firstHeight and totalHeight from the last onScroll.
	 */
	@SuppressLint("NewApi")
	public void initback(){
		if (_list.getFirstVisiblePosition() == 0) {
			View _view = _list.getChildAt(0);
			if(_view != null){
				int top = _view.getTop();
				// Uses the height2 field set by onScrollStateChanged; the field is still 0 before
				// the first state change.
				int height = _view.getHeight()+height2;
				if(top >= -10){
					_listViewDrawer.getBackground().setAlpha(0);
					_titlebar.getBackground().setAlpha(0);
					_resdd.getBackground().setAlpha(0);
					titleline.getBackground().setAlpha(0);
					titleid.setAlpha(0);
					_arrowidbg.setAlpha(255);
					_datepickbg.setAlpha(255);
					_radioLayout.setVisibility(View.GONE);
					_datepick.setImageResource(R.drawable.datepickelector);
					_arrowid.setImageResource(R.drawable.arrowrightselector);
				}else{
					int apth = (Math.abs(top) * 255 / height); /* 255 设置到最大alpha */
					if (apth >= 255){
						apth = 255;
						_radioLayout.setVisibility(View.VISIBLE);
					}else{_radioLayout.setVisibility(View.GONE);}	
					
					titleid.setAlpha(apth);
					_arrowidbg.setAlpha(255-apth);
					_datepickbg.setAlpha(255-apth);
					_datepick.setAlpha(Math.abs(255-apth*2));
					_arrowid.setAlpha(Math.abs(255-apth*2));
					if(apth <=127){
						_datepick.setImageResource(R.drawable.datepickelector);
						_arrowid.setImageResource(R.drawable.arrowrightselector);
						
					}else{
						_datepick.setImageResource(R.drawable.time);
						_arrowid.setImageResource(R.drawable.buleback);
					}
					_listViewDrawer.getBackground().setAlpha(apth);
					_titlebar.getBackground().setAlpha(apth);
					titleline.getBackground().setAlpha(apth);
					_resdd.getBackground().setAlpha(apth);

					int textColortmp = textColor & 0xffffff | apth<<24;

					titleid.setTextColor(textColortmp);
					
					_listViewDrawer.setVisibility(View.VISIBLE);				
				}
				
			}
			
		} else {
			View _view = _list.getChildAt(0);
			
			int top = _view.getTop();
			int apth = (Math.abs(top)+firstHeight) * 255 / (totalHeight); /* 255 设置到最大alpha */
			if (apth > 255){
				apth = 255;
				_radioLayout.setVisibility(View.VISIBLE);
			}else{_radioLayout.setVisibility(View.GONE);}
			_arrowidbg.setAlpha(255-apth);
			_datepickbg.setAlpha(255-apth);
			_datepick.setAlpha(Math.abs(255-apth*2));
			
			
			int textColoremp = textColor & 0xffffff | apth<<24;
	      
			titleid.setTextColor(textColoremp);
			_listViewDrawer.getBackground().setAlpha(apth);
			_titlebar.getBackground().setAlpha(apth);
			titleline.getBackground().setAlpha(apth);
			_resdd.getBackground().setAlpha(apth);

			_listViewDrawer.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Also refreshes the like total when the screen comes back; onResume starts a second fetch
	 * right after.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		new GetZanThread().start();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	/**
	 * Ends the analytics page and session that onResume started.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("ResultActivity"); 
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Fetches organisation info before opening UploadActivity. Role 3 posts the full device body
	 * to the enter-info endpoint; every other role posts a short body with its roleid to the
	 * org-info endpoint. On result 0 it copies orgname and tagposition when present, closes the
	 * loading dialog with code 5, starts UploadActivity and finishes. Otherwise it sets sdsString
	 * and posts code 4.
	 */
	class OrgThread extends Thread {
		public void run() {
			HttpClientExample htc = new HttpClientExample();
			String requestBody = "json={'ccode':'" + productInfoId
					+ "','typeid':'" + productInfo.typeid  + "'," +  "'username':'" + LoginStatus.username + "'," +
							"'productid':'" +productInfo.productid + "'" 
							+ ","
							+ "'usermobilephone':'" + Constants.phonenum + "'" + ","
							+ "'imei':'" + Constants.imei  + "'" + ",'imsi':'" + Constants.imsi + "'"
							+ ",'model':'" + Constants.model + "'"
							+ ",'manufacturer':'" + Constants.manufacturer + "'"
							
							+ ",'vendorid':'" + productInfo.vendorid + "'"
							+ ",'pvendorid':'" + AndroidsPrefs.getVendorid(ResultActivity.this, -1) + "'"
							+ ",'winsize':'" + Constants.winsize + "'"
							+ ",'versioninfo':'" + Constants.versioninfo + "'"
							+ ",'uuid':'"+Constants.uuid+"'"
							+ "}";
			String url;
			try {
				url = Constants.URL + "/getpatrollogorginfoapi.action";
				
				if(LoginStatus.roleid == 3 )
					url = Constants.URL + "/getpatrollogenterinfoapi.action";
				else {
					requestBody = "json={'ccode':'" + productInfoId
						+ "','typeid':'" + productInfo.typeid  + "'," +  "'username':'" + LoginStatus.username + "'," +
								"'productid':'" +productInfo.productid + "'" 
								+ ","
								+ "'roleid':'" + LoginStatus.roleid + "'}";
				}
				HttpResponse post = htc.getPostMethod(url, requestBody.getBytes(), 30 * 1000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					OrgInfo _log = JsonUtils.fromJson(result, OrgInfo.class);
			
					if (_log.getResult() == 0) {
						Intent intent = new Intent();
						intent.setClass(ResultActivity.this, UploadActivity.class);
						if(_log.getDate() != null){
							productInfo.orgname = _log.getDate().getOrgname();
							productInfo.tagposition=  _log.getDate().getTagposition();
						}
					
						verifyHandler.sendEmptyMessage(5);
						intent.putExtra("productInfoId", productInfoId);
						intent.putExtra("productInfo", productInfo);
						intent.putExtra("isbarcode", isbar);
						intent.putExtra("productInfoId", productInfoId);
						intent.putExtra("productInfo", productInfo);
						intent.putExtra("isrecord", isrecord);
						intent.putExtra("scan", isscan);
						startActivity(intent);
                        finish();
					} else {
						sdsString = _log.getFailInfo();
						verifyHandler.sendEmptyMessage(4);
					}
				}else{
					sdsString = "服务器异常,请联系客服!";
					verifyHandler.sendEmptyMessage(4);
				}
			} catch (IOException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			} catch (HttpException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			}
			
		}
	}

	/**
	 * Toggles the like on the server: with zancount above 0 it calls the remove endpoint,
	 * otherwise the add endpoint. Only on result 0 does it change the local zan table, zancount
	 * and allzan, then post 6. On failure it leaves the local state unchanged and posts 4 with a
	 * message.
	 */
	class ZanThread extends Thread {
		public void run() {
			int codetype = 0 ;
			if(isbar)
				codetype = 1;
			HttpClientExample htc = new HttpClientExample();
			// Plain form body: a barcode item with typeid 7 sends codetype=1&typeid=7.
			String requestBody = "codetype=" + codetype
					+ "&typeid=" + productInfo.typeid;
			try {
				String url ;
				if(zancount > 0){
					url = Constants.URL + "/subLikecnt.action";
				}
				else
					url = Constants.URL + "/addLikecnt.action";
				HttpResponse post = htc.getPostMethod(url, requestBody.getBytes(), 30 * 1000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					OrgInfo _log = JsonUtils.fromJson(result, OrgInfo.class);
					if (_log.getResult() == 0) {
						if(zancount > 0){
							_zan.deleteZan(String.valueOf(productInfo.typeid),
									codetype);
							allzan = _log.getLikecnt();
							zancount = 0 ;
						}
						else{
							allzan = _log.getLikecnt();
							_zan.insert(String.valueOf(productInfo.typeid), codetype);
							zancount = 1 ;
						}
						verifyHandler.sendEmptyMessage(6);	
					} else {
						sdsString = _log.getFailInfo();
						verifyHandler.sendEmptyMessage(4);
					}
				}else{
					sdsString = "服务器异常,请联系客服!";
					verifyHandler.sendEmptyMessage(4);
				}
			} catch (IOException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			} catch (HttpException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			}
			
		}
	}
	/**
	 * Reads the like total for this typeid and codetype. On success it sets allzan and posts 7; on
	 * failure it posts 4 with sdsString set. It is started from onCreate, onResume, onRestart and
	 * after each toggle.
	 */
	class GetZanThread extends Thread {
		public void run() {
			int codetype = 0 ;
			if(isbar)
				codetype = 1;
			HttpClientExample htc = new HttpClientExample();
			String requestBody = "codetype=" + codetype
					+ "&typeid=" + productInfo.typeid;
			try {
				String url ;
				url = Constants.URL + "/getLikecntByTypeId.action";
				
				HttpResponse post = htc.getPostMethod(url, requestBody.getBytes(), 30 * 1000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					OrgInfo _log = JsonUtils.fromJson(result, OrgInfo.class);
					if (_log.getResult() == 0) {
					
						
						allzan = _log.getLikecnt();
						verifyHandler.sendEmptyMessage(7);	
					} else {
						sdsString = _log.getFailInfo();
						verifyHandler.sendEmptyMessage(4);
					}
				}else{
					sdsString = "服务器异常,请联系客服!";
					verifyHandler.sendEmptyMessage(4);
				}
			} catch (IOException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			} catch (HttpException e) {
				sdsString = "网络连接异常！";
				verifyHandler.sendEmptyMessage(4);
			}
			
		}
	}
	/**
	 * Loads the first 10 comments on a background thread. Pre- and post-execute do nothing, so
	 * results reach the screen only through handler.
	 */
	public class RatingTask extends AsyncTask<String, Void, RateInfo> {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(RateInfo result) {
		}

		@Override
		protected RateInfo doInBackground(String... params) {
			// 从网络获取评论数据
			RateInfo rt = null;
			String idString = "";
			String hoString = "";
			// Barcode scans query by the scanned code and other scans by the product typeid, each
			// against its own endpoint.
			if (isbar){
				idString = "'barcode':'" + productInfoId + "',";
				
				hoString = Constants.URL + "/getbarcodecomment.action";
			}else {
				idString = "'typeid':" + productInfo.typeid + ",";
	
				hoString = Constants.URL + "/getccodecomment.action";
			}
			String requestBody = "json={'username':'" + LoginStatus.username+ "'" + "," + "'usermobilephone':'" + Constants.phonenum 
					+ "'" + "," + "'roleid':" + LoginStatus.roleid+ "," + idString + "'imei':'" + Constants.imei + "',"
					+ "'currentpage':" + 0 + "," + "'pagesize':" + 10 + ","
					+ "'uuid':'"+Constants.uuid+"'"
					+ "}";
			HttpClientExample htc = new HttpClientExample();
			try {
				HttpResponse post = htc.getPostMethod(hoString, requestBody.getBytes(), 30 * 1000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
				
					rt = JsonUtils.fromJson(result, RateInfo.class);
				} 
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// rt stays null on a non-200 status or an exception, and _rfInfo is then left as it
			// was.
			if(rt != null)
			{
				
				// _rfInfo is replaced when it is null, or when the entry count or the totals differ.
				if(_rfInfo== null)
				{
					_rfInfo = rt;
					handler.sendEmptyMessage(updateItem);
				}else if(_rfInfo != null && (_rfInfo.getData().size() != rt.getData().size()
						|| _rfInfo.getTotalcnt() != rt.getTotalcnt() || _rfInfo.getTotalscore1() != rt.getTotalscore1()))
				{
					_rfInfo =rt;
					handler.sendEmptyMessage(updateItem);
				} 
				
			}
			
			return rt;
		}
	}
	
	
	/**
	 * Handles the two views registered with this activity. _lads starts OrgThread. The
	 * verification row opens the code dialog when the product is not yet verified; otherwise it
	 * warns that the code was verified before, quoting CoatCode when that is set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.laterN:
			new OrgThread().start();
			break;
		case R.id.secondlay:
			if(productInfo.SaleFlag != 1 && !"1".equals(productInfo.isver)){
				inputTitleDialog();
			}else{
				String message;
				if (productInfo.CoatCode != null && !"".equals(productInfo.CoatCode)){
					message = "此码(" + productInfo.CoatCode + ")已被验证过，商品可能存在隐患！";
				}else{
					message = "此码已被验证过，商品可能存在隐患！";
				}
				new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
			
		}
	}
	
}

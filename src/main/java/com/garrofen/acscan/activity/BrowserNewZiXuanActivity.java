package com.garrofen.acscan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ToastUtil;

import java.util.HashMap;

@SuppressLint("NewApi")
public class BrowserNewZiXuanActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response{
	private RelativeLayout _listViewDrawer;
	private PullToRefreshWebView _pullwebview;
	private ProgressBar _proger;
	private Button imabutton;
	/**
	 * Stays false until the first page finishes. While it is false, page starts show the progress
	 * bar. A tap on the refresh overlay sets it back to false so the reload shows the bar again.
	 */
	private boolean ispushdown = false; 
	private TextView titleid;
	private WebView _web;
	private RelativeLayout _refreshlayout;
	private String url;
	private String name="";
	private ImageView _sharebu;
	/**
	 * _sharelay is the share panel that fades in and out; a click on _sharelayi opens it.
	 */
	private RelativeLayout _sharelay,_sharelayi;
	private Tencent mTencent;
	private TextView _share1,_share2,_share3,_share4,_share5,_share6;
	private Button _disButton,_dismiss2;
	//weixin 分享
	private IWXAPI api;
	//weibo
	private IWeiboShareAPI  mWeiboShareAPI ;
	final Activity activity = this;
	/**
	 * Created in onCreate and passed to every ShareAction in onClick, so it must exist before any
	 * share button is tapped.
	 */
	private UMShareListener umShareListener;
	private final String W_APPID="YOUR_WECHAT_APP_ID";
	private final String Q_APPID="YOUR_QQ_APP_ID";
	/**
	 * Empty until a finished page reports its first image; while it is empty, onClick uses a
	 * bundled drawable as the thumbnail.
	 */
	private String pcturl="";
	@SuppressLint("ResourceAsColor")
	private void initSystemBar() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)  _listViewDrawer.getLayoutParams(); 
		    // Example: a 48px title bar with a 24px statusbar dimension becomes 72px tall.
		    linearParams.height = linearParams.height+height;
		    _listViewDrawer.setLayoutParams(linearParams);
			titleid.setPadding(0, height, 0, 0);
			imabutton.setPadding(0, height, 0, 0);
			_sharebu.setPadding(0, height, 0, 0);
		}
	
	}
	/**
	 * register tencent
	 */

	private void regToQQ() {
		mTencent = Tencent.createInstance(Q_APPID, this);
	}
	/**
	 * 向微信注册
	 */
	private void regToWx() {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, W_APPID);

		// 将应用的appId注册到微信
		api.registerApp(W_APPID);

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
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies the status bar tint and full title bar opacity whenever focus changes, for
		// example after returning from a share app.
		resumeSystemBar();
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Sets the title bar background to alpha 255, which is fully opaque.
	 */
	private void resumeSystemBar(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);
			Drawable colorDrawable = _listViewDrawer.getBackground();
			colorDrawable.setAlpha(255);
		}
		Drawable colorDrawable = _listViewDrawer.getBackground();
		colorDrawable.setAlpha(255);
	}
	
	private final static String APP_CACAHE_DIRNAME = "/webcache";
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fxbrowser);
		
		// Both extras can be absent. name is checked for null before it is used as the title, and
		// url is the page loaded below and again on refresh.
		Intent intent = getIntent();
		url = intent.getStringExtra("url"); 
		name = intent.getStringExtra("name");
		_proger = (ProgressBar)findViewById(R.id.progress);
		imabutton = (Button) findViewById(R.id.back);
		titleid = (TextView) findViewById(R.id.title);
		_pullwebview = (PullToRefreshWebView) findViewById(R.id.webkit);
		_sharelay = (RelativeLayout) findViewById(R.id.sharelay);
		_sharelay.setOnClickListener(this);
		_sharelayi = (RelativeLayout) findViewById(R.id.sharelayi);
		_sharelayi.setOnClickListener(this);
		_disButton = (Button) findViewById(R.id.dimiss);
		_disButton.setOnClickListener(this);
		_sharebu = (ImageView) findViewById(R.id.datepick);
		_sharebu.setOnClickListener(this);
		_share1 = (TextView) findViewById(R.id.lshare1);
		_share1.setOnClickListener(this);
		_share2 = (TextView) findViewById(R.id.lshare2);
		_share2.setOnClickListener(this);
		_share3 = (TextView) findViewById(R.id.lshare3);
		_share3.setOnClickListener(this);
		_share4 = (TextView) findViewById(R.id.lshare4);
		_share4.setOnClickListener(this);
		_share5 = (TextView) findViewById(R.id.lshare5);
		_share5.setOnClickListener(this);
		_share6 = (TextView) findViewById(R.id.lshare6);
		_share6.setOnClickListener(this);
		_dismiss2 = (Button) findViewById(R.id.dimisslay);
		_dismiss2.setOnClickListener(this);
		// The pull-to-refresh wrapper holds this WebView; all settings and loads go through it.
		_web = _pullwebview.getRefreshableView();
		if(!"".equals(name)&&name!=null){
		titleid.setText(name);}
		_listViewDrawer = (RelativeLayout) findViewById(R.id.resultLayoutbrow);
		imabutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		_web.getSettings().setJavaScriptEnabled(true);
		_web.getSettings().setRenderPriority(RenderPriority.HIGH);
		// With LOAD_NO_CACHE each load comes from the network and not from the WebView cache.
		_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		String appCachePath = getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
		
		
 
		WebSettings webSettings = _web.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setUseWideViewPort(true);

		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setDisplayZoomControls(false);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setAllowFileAccess(true);

		webSettings.setBuiltInZoomControls(true);

		webSettings.setSupportZoom(true);

		webSettings.setLoadWithOverviewMode(true);

		
		// The zoom is chosen from the screen density. 240, 320 (XHIGH) and 213 (TV) dpi get FAR,
		// 160 gets MEDIUM and 120 gets CLOSE. Any other value, such as 480, falls to MEDIUM.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		
		Log.d("maomao", "densityDpi = " + mDensity);
 
		if (mDensity == 240) {

		webSettings.setDefaultZoom(ZoomDensity.FAR);

		} else if (mDensity == 160) {

		webSettings.setDefaultZoom(ZoomDensity.MEDIUM);


		} else if (mDensity == 120) {

		webSettings.setDefaultZoom(ZoomDensity.CLOSE);

		}else if(mDensity == DisplayMetrics.DENSITY_XHIGH){

		webSettings.setDefaultZoom(ZoomDensity.FAR);

		}else if (mDensity == DisplayMetrics.DENSITY_TV){

		webSettings.setDefaultZoom(ZoomDensity.FAR);

		}else{

		webSettings.setDefaultZoom(ZoomDensity.MEDIUM);

		}

		// This replaces the SINGLE_COLUMN algorithm set above, so NARROW_COLUMNS is the one in
		// effect.
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		
		_web.setWebViewClient(new WebViewClient() {
			// Both flags belong to this client, so they persist across every load in this WebView.
			private boolean iserror = false;
			private boolean isfail = false;
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// Only the first load, and a load started from the refresh overlay, show the
				// progress bar.
				if(!ispushdown){
					_proger.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(!ispushdown){
				_proger.setVisibility(View.GONE);
				ispushdown=true;
				}
				// After an error the web view is hidden, leaving the refresh overlay that
				// onReceivedError made visible.
				if(!iserror){
				_pullwebview.setVisibility(View.VISIBLE);
				}else{
				_pullwebview.setVisibility(View.GONE);
				}
				
				// The failing URL is kept in a static field of PullToRefreshWebView, so it is
				// cleared once a page finishes with no failure recorded.
				if(!isfail){
					PullToRefreshWebView.setFailurl("");
				}
				// A finished URL that contains "error" resets both flags, so the next load starts
				// with no error state.
				if(url.indexOf("error")>=0){
				isfail = false;
				iserror = false;}
				// report the first image of the page back as an img:// url for the share thumbnail
				view.loadUrl("javascript:window.location.assign('img://'+document.getElementsByTagName('img')[0].src)");
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed content with an empty document, records the failing URL and
				// marks both flags. This lets onPageFinished hide the web view and lets the
				// overlay offer a reload.
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadData("",
				"errorpage", "UTF-8");
				isfail = true;
				PullToRefreshWebView.setFailurl(failingUrl);
				iserror = true;
				_refreshlayout.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
					if (url.indexOf("img:") >= 0) {
						
						pcturl = url.substring(url.indexOf("img://")+6,url.length());
					}else{

						// Any other link opens a new copy of this activity with the same title, so
						// the current page stays on the back stack.
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("name",name);
						intent.setClass(BrowserNewZiXuanActivity.this, BrowserNewZiXuanActivity.class);
						startActivity(intent);
					}
					// Returning true means this WebView never navigates on its own when a link is
					// followed.
					return true;
			}
		});
 
		// Extra headers for the load. The map stays empty unless a token exists and the page's
		// host equals the host of Constants.URL. The refresh listener reuses the same map.
		HashMap sd=new HashMap();
		// The token goes only to the app's own server, not to another host that a page links to.
		if(!"".equals(LoginStatus.token) && url != null
				&& Uri.parse(Constants.URL).getHost().equals(Uri.parse(url).getHost())){
		    
		sd.put("CA-Token", LoginStatus.token);
		}
		// Runs after _listViewDrawer is assigned, since it resizes that layout.
		initSystemBar();
		_listViewDrawer.setBackgroundResource(R.color.titlebar);
		_web.loadUrl(url,sd);
		_refreshlayout = (RelativeLayout) findViewById(R.id.refreshlayout);
		_refreshlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the flag so the reload shows the progress bar, then hides the overlay and
				// loads the same URL with the same headers.
				ispushdown =false;
				_refreshlayout.setVisibility(View.GONE);
				_web.loadUrl(url, sd);
			}
		});
		
		// Each share outcome becomes a short toast; for errors the throwable's message is also
		// logged.
		umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				Log.d("plat","platform"+platform);
				Toast.makeText(BrowserNewZiXuanActivity.this, "分享成功",Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(BrowserNewZiXuanActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
				if(t!=null){
					Log.d("throw","throw:"+t.getMessage());
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(BrowserNewZiXuanActivity.this, "分享取消",Toast.LENGTH_SHORT).show();

			}
		};
		CrashApplication.getInstance().addActivity(this);
	}
	
	 
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here is paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("BrowserActivity");
		MobclickAgent.onResume(this);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every activity result is forwarded to UMShareAPI, which is how results of shares started
	    // in another app reach the share SDK.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BrowserActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Alpha is set to 0 before the view becomes visible, so it fades up from transparent over 400
	 * ms. setListener(null) drops the end listener that dismissToContentView leaves on the shared
	 * animator, which would otherwise hide the panel again when this fade ends.
	 */
	private void crossfadeToContentView() {
        _sharelay.setAlpha(0f);
        _sharelay.setVisibility(View.VISIBLE);
        _sharelay.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(null);
    }
	/**
	 * Fades the panel out over 400 ms and only then sets it to GONE, so it stops taking touches
	 * once it is invisible.
	 */
	private void dismissToContentView(){
		_sharelay.animate()
        .alpha(0f)
        .setDuration(400)
        .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	_sharelay.setVisibility(View.GONE);

            }
        });
	}
	@Override
	public void onClick(View view) {
		// The thumbnail is built on every click, including clicks that only open or close the
		// panel.
		UMImage insImage;
		if(("").equals(pcturl)){

			insImage	= new UMImage(this, R.drawable.zixunno);

		}else{

			insImage = new UMImage(this,pcturl);
		}
		switch (view.getId()) {
		case R.id.sharelayi:
			crossfadeToContentView();
			break;
		 case R.id.datepick:
			 crossfadeToContentView();
			 break;
			 case R.id.dimiss:
					dismissToContentView();
					break;
			 case R.id.lshare1:
			 
			UMWeb web = new UMWeb(_web.getUrl()+"&share=1");
			web.setTitle(_web.getTitle());//标题
			web.setDescription(_web.getTitle());
			web.setThumb(insImage);
	        new ShareAction(BrowserNewZiXuanActivity.this)
	            .setPlatform(SHARE_MEDIA.WEIXIN)
	            .withMedia(web)
	            .setCallback(umShareListener)
	            .share();
			break;
			 case R.id.lshare2:
				 
					UMWeb web2 = new UMWeb(_web.getUrl()+"&share=1");
					web2.setTitle(_web.getTitle());//标题
					web2.setDescription(_web.getTitle());
					web2.setThumb(insImage);
			        new ShareAction(BrowserNewZiXuanActivity.this)
			            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			            .withMedia(web2)
			            .setCallback(umShareListener)
			            .share();
				break;
				 case R.id.lshare3:
					 
				        UMWeb web3 = new UMWeb(_web.getUrl()+"&share=1");
				        web3.setTitle(_web.getTitle());//标题
				        // For SINA the description also carries the title followed by the share
				        // link.
				        web3.setDescription(_web.getTitle()+" "+_web.getUrl()+"&share=1");
				        web3.setThumb(insImage);
				 
				        new ShareAction(BrowserNewZiXuanActivity.this)
				                .setPlatform(SHARE_MEDIA.SINA)
				                .withMedia(web3)
				                .setCallback(umShareListener)
				                .share();
					break;
					 case R.id.lshare4:
						 
					        UMWeb web4 = new UMWeb(_web.getUrl()+"&share=1");
					        web4.setTitle(_web.getTitle());//标题
					        web4.setDescription(_web.getTitle());
					        web4.setThumb(insImage);
					        new ShareAction(BrowserNewZiXuanActivity.this)
					                .setPlatform(SHARE_MEDIA.QQ)
					                .withMedia(web4)
					                .setCallback(umShareListener)
					                .share();
					break;
					 case R.id.lshare5:
						 
					        UMWeb web5 = new UMWeb(_web.getUrl()+"&share=1");
					        web5.setTitle(_web.getTitle());//标题
					        web5.setDescription(_web.getTitle());
					        web5.setThumb(insImage);
					        new ShareAction(BrowserNewZiXuanActivity.this)
					                .setPlatform(SHARE_MEDIA.QZONE)
					                .withMedia(web5)
					                .setCallback(umShareListener)
					                .share();
					break;
					 case R.id.lshare6:
						 	// Copies the same "&share=1" link as the share buttons use, then shows
						 	// a centred toast.
						 	ClipboardManager cm = (ClipboardManager)
							getSystemService(Context.CLIPBOARD_SERVICE);
							// 将文本内容放到系统剪贴板里。
						 	ClipData mClipData = ClipData.newPlainText("Label", _web.getUrl()+"&share=1");
							cm.setPrimaryClip(mClipData);
							ToastUtil.showToastCenter(BrowserNewZiXuanActivity.this, "已复制链接", Toast.LENGTH_SHORT);
					break;
					 case R.id.dimisslay:
							dismissToContentView();
							break;
					
		default:
			break;
		}

	}
	/**
	 * Builds a Weibo message that holds a bundled image bitmap and sends it through
	 * mWeiboShareAPI, using the current time in milliseconds as the transaction id.
	 */
	public void testShareImage() {  
	    // 1. 初始化微博的分享消息  
	    WeiboMessage weiboMessage = new WeiboMessage();  
	  
	    // 2. 初始化图片的资源  
	    ImageObject imageObject = new ImageObject();  
	  
	    // 3. 设置展示的图片  
	    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.adeghg);  
	    imageObject.setImageObject(bitmap);  
	  
	    // 4. 将初始化的多媒体资源添加到微博分享消息中  
	    weiboMessage.mediaObject = imageObject;  
	  
	    // 5. 初始化SendMessageToWeiboRequest并将初始化好的微博分享消息添加到Request中  
	    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
	    request.transaction = String.valueOf(System.currentTimeMillis());  
	    request.message = weiboMessage;  
	  
	    // 6. 发送请求消息给微博客户端  
	    mWeiboShareAPI.sendRequest(this, request);  
	} 
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数  
        // 来接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    } 
	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
				 // 0: ok, 1: cancel, 2: fail
				 switch (baseResp.errCode) {  
			        case 0:  
			            Toast.makeText(BrowserNewZiXuanActivity.this, "success", Toast.LENGTH_LONG).show();  
			            break;  
			        case 1:  
			            Toast.makeText(BrowserNewZiXuanActivity.this, "cancel", Toast.LENGTH_LONG).show();  
			            break;  
			        case 2:  
			            Toast.makeText(BrowserNewZiXuanActivity.this,   
			                    "Error Message: " + baseResp.errMsg,   
			                    Toast.LENGTH_LONG).show();
			            break;  
			        default:
			            break;
			    }  
		}
	}
	/**
	 * Created with the no-argument constructor while the activity is being built, so it runs on
	 * the main thread and may touch views. Message 1 hides the progress bar; every other code is
	 * ignored.
	 */
	public Handler braHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			_proger.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		}
	};
}

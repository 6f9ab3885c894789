/*
 * Shows one scan record that arrives in the Intent under "productInfo", and is usually opened
 * through the static startActivity helper, which also finishes the caller. onCreate builds the
 * image display options, sets up the shared ImageLoader, binds the views, fills them from the
 * record and then tints the status bar, in that order. The label image is fetched at a small
 * requested size, rescaled when it arrives, and becomes a tap target that opens a gallery of the
 * large image or images. Up to three patrol photo URLs are enlarged into sz, which the photo-list
 * row opens.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.entity.ChDataRecord;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.util.ToastUtil;

import java.util.ArrayList;

public class ChRecordInfoActivity extends Activity implements View.OnClickListener{
	private ChDataRecord Chread;
	/**
	 * Guards initImageLoader so that the configuration is built at most once per activity
	 * instance; the guard is an instance field, so a new instance builds it again.
	 */
	private boolean loaded =false;
	private TextView _productname, _status,_count,_tagposition,_locaid,_orgname,_edite,titleid;
	private ImageView _labelProof,_arrowid;
	private RelativeLayout _listViewDrawer,_photolist;
	private Button _back;
	private DisplayImageOptions options;
	private ProgressBar _progress;
	private ImageLoader imageLoader;
	/**
	 * Large patrol photo URLs filled by setText, in order 0, 1, 2; onClick reads the list, and
	 * setText hides the photo-list row when it stays empty.
	 */
	private ArrayList<String> sz=new ArrayList<String>();
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chjdinfo);
		Intent intent = getIntent();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).resetViewBeforeLoading(true)
				.cacheOnDisc(false).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader = ImageLoader.getInstance();
		// The loader has to be configured before setText calls displayImage a few lines below.
		initImageLoader(this);
		Chread =(ChDataRecord) intent.getSerializableExtra("productInfo");
		// initView must come before setText and initSystemBar, because both of them dereference
		// the view fields that it assigns.
		initView();
		setText(Chread);
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);
	}
	private void initSystemBar() {
		// On KitKat and later the window draws under a translucent status bar, so the title layout
		// is made taller by the status bar height and its title, back button and arrow are pushed
		// down by the same amount to stay below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);// 通知栏所需颜色
			// 获取状态栏的高度
			int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = linearParams.height + height;// 控件的高度
			_listViewDrawer.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			
			titleid.setPadding(0, height, 0, 0);
			_back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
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
	public void initImageLoader(Context context) {
		if (loaded == false) {
			loaded = true;
			// This configuration tuning is custom. You can tune every option,
			// you may tune some of them,
			// or you can create default configuration by
			// ImageLoaderConfiguration.createDefault(this);
			// method.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs() // Remove for release app
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}

	}
	private void initView(){
		_productname=(TextView)findViewById(R.id.productName);
		_status=(TextView) findViewById(R.id.statusdes);
		_count=(TextView)findViewById(R.id.count);
		_tagposition=(TextView)findViewById(R.id.taglocal);
		_locaid=(TextView)findViewById(R.id.locaid);
		_orgname=(TextView)findViewById(R.id.orgname);
		_labelProof=(ImageView)findViewById(R.id.LabelProof);
		//拍照列表
		_photolist=(RelativeLayout)findViewById(R.id.photolist);
		_progress= (ProgressBar)findViewById(R.id.progress);
		_edite=(TextView)findViewById(R.id.remoot);
		_back=(Button)findViewById(R.id.back);
		_listViewDrawer =  (RelativeLayout) findViewById(R.id.resultLayout);
		titleid=(TextView)findViewById(R.id.title);
		_arrowid=(ImageView)findViewById(R.id.arrowid);
		_photolist.setOnClickListener(this);
		_back.setOnClickListener(this);
	}
	@SuppressLint("ResourceAsColor") 
	private void setText(ChDataRecord Chreads){
		_productname.setText(Chreads.getProductname());
		_status.setText(Chreads.getStatusdesc());
		Resources resource = (Resources) getResources(); 
		ColorStateList csl = (ColorStateList)resource.getColorStateList(R.color.maincolor);
		ColorStateList cs2 = (ColorStateList)resource.getColorStateList(R.color.titlebar); 
		ColorStateList cs3 = (ColorStateList)resource.getColorStateList(R.color.redn); 
		// The first status string gets the title-bar colour, the three listed failure or expired
		// states get the red resource, and any other value, including null, gets the main colour.
		if("合格".equals(Chreads.getStatusdesc())){
			_status.setTextColor(cs2);
		}else if("不合格".equals(Chreads.getStatusdesc())||"紧急召回".equals(Chreads.getStatusdesc())||"正规商品(过期)".equals(Chreads.getStatusdesc())){
			_status.setTextColor(cs3);
		}else{
			_status.setTextColor(csl);
		}
		
		_count.setText("查询次数: "+String.valueOf(Chreads.getCount())+"次");
		_tagposition.setText(Chreads.getTagposition());
		// Only an exact empty string hides the field; a null value fails this equals check, so the
		// view stays visible.
		if("".equals(Chreads.getTagposition())){
			_tagposition.setVisibility(View.GONE);
		}
		_locaid.setText(Chreads.getUposition());
		_orgname.setText(Chreads.getOrgname());
		if ("".equals(Chreads.getOrgname())){
			_orgname.setVisibility(View.GONE);
		}
		final String url = Chreads.getLabelproof(); // 小图链接
		final String rescomment=Chreads.getRescomment();
		_edite.setText(rescomment);
		// Target width taken from the ImageView layout params; onLoadingComplete uses it to
		// compute the rescale factor.
		final float widthlay=_labelProof.getLayoutParams().width;
		final String multilabelproof=Chreads.getMultilabelproof();//大图链接
			// The small URL is built by getSmallImageUrl; the progress bar is shown while the
			// loader fetches it and hidden on both failure and success.
			imageLoader.displayImage(getSmallImageUrl(url), _labelProof, options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String uri, View view) {
					_progress.setVisibility(View.VISIBLE);
					
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					_progress.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String uri, View view,
						Bitmap loadedImage) {
					_progress.setVisibility(View.GONE);
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					// Scale by the larger of width ratio and height ratio, so the shorter bitmap
					// side ends up equal to widthlay: with widthlay 200 and a 100x50 bitmap, sl is
					// 2 and sl2 is 4, so the bitmap is scaled by 4 to 400x200.
					float sl=widthlay/width;
					float sl2=widthlay/height;
					float slmax=0;
					if(sl>sl2){
						slmax=sl;
					}else{
						slmax=sl2;
					}
					   
					Matrix matrix = new Matrix();  
					matrix.postScale(slmax, slmax); //长和宽放大缩小的比例  
					Bitmap resizeBmp = Bitmap.createBitmap(loadedImage,0,0,loadedImage.getWidth(),loadedImage.getHeight(),matrix,true); 
					_labelProof.setImageBitmap(resizeBmp);// 显示缩放后的图片  
					
					// The click handler is attached only after a successful load, so a failed
					// image cannot be tapped. A non-empty multi-image string goes to the
					// background gallery, and otherwise the single small URL is shown.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!"".equals(multilabelproof)){
								startImagePagerDoinActivity(multilabelproof, ChRecordInfoActivity.this,true);
							}else{
								ArrayList<String> urls=new ArrayList<String>();
								urls.add(url);
								startImagePagerActivity(urls,ChRecordInfoActivity.this);
							}
							
						}
					});
					
				}
			});
		// Each non-empty patrol log entry is rewritten by largeImageUrl before it is stored; empty
		// entries are skipped, so sz holds zero to three URLs.
		if (!"".equals(Chreads.getPatrollog0())){
			sz.add(largeImageUrl(Chreads.getPatrollog0()));
		}			
		if (!"".equals(Chreads.getPatrollog1())){
			sz.add(largeImageUrl(Chreads.getPatrollog1()));
		}
		if (!"".equals(Chreads.getPatrollog2())){
			sz.add(largeImageUrl(Chreads.getPatrollog2()));
		}
		if (sz.size() <= 0) {
			_photolist.setVisibility(View.GONE);
		}
	}
	private void startImagePagerDoinActivity(String url,Activity ac,
			boolean result) {
		ImageGalleryBgActivity.startActivity(ac, url,0,result);
	}
	private void startImagePagerActivity(ArrayList<String> list,Activity ac) {
		// An empty list starts nothing; otherwise the gallery opens on the first URL, index 0.
		if (!list.isEmpty()) {
			String[] imageUrls = list.toArray(new String[list.size()]);
			ImageGalleryActivity.startActivity(ac, imageUrls,0);
		}
	}
	private String getSmallImageUrl(String rawUrl) {
		StringBuffer sb = new StringBuffer();
		// A path that starts with "/" gets the server host in front. The size query is then joined
		// with "&" if the URL already has a "?", else with "?", so "/img?id=5" becomes the host,
		// then "/img?id=5&w=", then the converted 88 and the converted 94.
		if (rawUrl.startsWith("/")) {
			sb.append("http://appserver.example");
		}
		sb.append(rawUrl);
		if (rawUrl.contains("?")) {
			sb.append("&w=");
		} else {
			sb.append("?w=");
		}
		sb.append(DensityUtil.dip2px(this, 88));
		sb.append("&h=");
		sb.append(DensityUtil.dip2px(this, 94));
		return sb.toString();
	}
	private String largeImageUrl(String rawUrl){
		int width=DensityUtil.dip2px(this, 720);
		int height=DensityUtil.dip2px(this, 1200);
		// replaceAll treats its first argument as a regex, but these patterns contain no special
		// characters and match literally. Each "width=100" and "height=100" is swapped for the
		// pixel size converted from 720 and 1200 dp.
		String url=rawUrl.replaceAll("width=100", "width="+width).replaceAll("height=100", "height="+height);
		return url;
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
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.photolist:
			if(sz.size()==0){
				ToastUtil.showToastCenter(this, "无上传图片", Toast.LENGTH_LONG);
			}else{
				startImagePagerActivity(sz,this);
			}
			break;
		
		}
	}
	
	public static void startActivity(Activity activity, ChDataRecord record) {
		// The record goes into the Intent as a Serializable, and the calling activity is finished,
		// so Back from this screen does not return to it.
		activity.startActivity(new Intent(activity,ChRecordInfoActivity.class).putExtra("productInfo", record));
		activity.finish();
	}
	public void onResume() {
		super.onResume();
		// Analytics page tracking: onPageStart here is paired with onPageEnd in onPause, using the
		// same page name.
		MobclickAgent.onPageStart("ChRecordInfoActivity");
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChRecordInfoActivity");
		MobclickAgent.onPause(this);
	}
}

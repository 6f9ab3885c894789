/*
 * A FrameLayout that shows a status line with a scrolling text animation and an image pager filled
 * from a list of image URLs. Callers first set the URL or list source and the status text, then
 * call initPlay. That method starts the text animation on the TextView's message queue and runs
 * GetListTask in the background. When the task succeeds it calls initUI on the main thread to
 * build the pages and dots. imageUrls, imageViewsList, dotViewsList and currentItem are shared by
 * the task, the adapter, the page listener and the timer task.
 */
package com.garrofen.acscan.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.ImageUrl;
import com.garrofen.acscan.entity.ImageList;
import com.garrofen.acscan.util.ColorUtil;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.UrlManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class SlideShowViewPull extends FrameLayout {

	private final static int TIME_INTERVAL = 5;
	private final static boolean isAutoPlay = false;

	/**
	 * Holds the frame most recently produced by getTextInfo and shown in textingo.
	 */
	private String showtimeString="";
	private final static int IMAGE_COUNT = 5;

	private DecoratorViewPager viewPager;

	private boolean isactivity=true;
	private String color="";
	private ImageView _iback;

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	private ImageView acImage=null;
	/**
	 * Captures the process-wide loader singleton; initImageLoader configures that same instance
	 * from each constructor.
	 */
	private ImageLoader imageLoader=ImageLoader.getInstance();
	public TextView getTextingo() {
		return textingo;
	}


	public void setTextingo(TextView textingo) {
		this.textingo = textingo;
	}

	private TextView textingo;
	private String textString="";
	/**
	 * Written by GetListTask off the main thread, then read by initUI in onPostExecute, so reads
	 * before the task finishes see the old value.
	 */
	private String[] imageUrls;  
	private String imageurl="";
	private String urllist="";



	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imagessl) {
		this.imageurl =imagessl==null?"":imagessl;
	}
	/**
	 * True whenever a list URL was set, even if it later yields no images.
	 */
	public boolean getIsManay(){
		return (urllist==null||"".equals(urllist))?false:true;
	}
	public boolean getIsUrlManay(){
		return (imageUrls==null||imageUrls.length==0)?false:true;
	}
	/**
	 * Prefers the list URL and falls back to the single image URL when the list URL is empty.
	 */
	public String getCode(){
		return   (urllist!=null&&!"".equals(urllist))?urllist:imageurl;

	}
	public String getUrl(){
		return urllist;

	}

	public void setUrl(String url) {
		this.urllist = url==null?"":url;
	}


	/**
	 * Kept in step with imageViewsList: initUI adds exactly one dot per page, so a page index is
	 * also a dot index.
	 */
	private List<SliImageView> imageViewsList;
	private List<View> dotViewsList;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Frame count for the text animation; setTextString resets it to length + 6 once the real text
	 * is known.
	 */
	private int alltime=textString.length()+8;
	private int step=0;

	// Returns the next frame of the scrolling text animation and schedules the following one
	public String getTextInfo(){                              
		String acs="";   

		// Each call queues the next frame 90 ms later until step reaches alltime, so one initial
		// post drives the whole animation. step, sz and alltime are never reset, so the animation
		// runs once per view.
		if (step<alltime) {
			textingo.postDelayed(new Runnable() {
				@Override
				public void run() {
					showtimeString=getTextInfo();
					textingo.setText(showtimeString);
				}
			}, 90);
		}
		step++;
		// Worked example with "ABCD" (alltime 10): steps 1-3 show "D", "CD", "BCD". Steps 4-7 add
		// one space each to sz, giving " ABCD" up to "    ABCD". Steps 8-10 trim sz to 2, 1 and 0
		// spaces. Later calls show "ABCD".
		if (step<textString.length()) {
			acs=textString.substring(textString.length()-step,textString.length());

		}else if (step>=textString.length()&&step<=alltime-3) {
			sz=sz.append(" ");
			acs=sz.toString()+textString;

		}else {
			if (step>alltime) {
				
				acs=textString;
				
			}else {
				
			
			// sz holds alltime-6 spaces after the growth phase, so alltime-step never exceeds its
			// length here.
			acs= sz.substring(0, alltime-step)+textString;

			
			}


		}

		return acs;
	}
	public ImageCycleViewListener getmImageCycleViewListener() {
		return mImageCycleViewListener;
	}
	public SlideShowViewPull(Context context) {
		this(context, null);
		
		
	}
	private DisplayImageOptions options;
	private Context context;
	public SlideShowViewPull(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	public SlideShowViewPull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context=context;
		

		// Shared by every page: nopage for empty or failed URLs, memory cache only, exact scaling,
		// RGB_565 to halve bitmap memory, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()


		.showImageForEmptyUri(R.drawable.nopage)


		.showImageOnFail(R.drawable.nopage)


		.resetViewBeforeLoading(true)



		.cacheOnDisc(false)
		
		.cacheInMemory(true)
		
		.imageScaleType(ImageScaleType.EXACTLY)

		.bitmapConfig(Bitmap.Config.RGB_565)


		.displayer(new FadeInBitmapDisplayer(300))


		.build();
		initImageLoader(context);
		
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow,
				this, true);
		// These views come from the inflated layout and must exist before setTextString or
		// getTextInfo is called.
		acImage = (ImageView) findViewById(R.id.imageinfoss);
		textingo = (TextView) findViewById(R.id.textinfoss);
		

		

	}
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public ImageView getAcImage() {
		return acImage;
	}

	public void setAcImage(ImageView acImage) {
		this.acImage = acImage;
	}

	/**
	 * Call this only after setUrl/setImageurl and setTextString. The list task reads the URLs, and
	 * the animation reads textString when its first frame fires.
	 */
	public void initPlay() {
		initData() ;

	}

	private void startPlay() {
		// Moves to the next page 1 s after start and then every 10 s, on a background thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				10, TimeUnit.SECONDS);
	}

	private void stopPlay() {
		scheduledExecutorService.shutdown();
	}

	private void initData(){

		
		textingo.postDelayed(new Runnable() {
			@Override
			public void run() {
				showtimeString=getTextInfo();
				textingo.setText(showtimeString);
			}
		}, 300); 
		// Fresh lists are created on each call; initUI appends to them and does not clear them.
		imageViewsList = new ArrayList<SliImageView>();
		dotViewsList = new ArrayList<View>();
		// The parameter is ignored; the task reads urllist and imageurl directly.
		new GetListTask().execute("");



	}
	private void initUI(Context context) {

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Clears dots left from an earlier build before one dot per page is added.
		dotLayout.removeAllViews();

		if (imageUrls!=null&&imageUrls.length!=0) {
			for (int i = 0; i < imageUrls.length; i++) {

				SliImageView viewwi =new SliImageView(context);;


				// The raw URL is stored as the tag; instantiateItem reads it back to build the
				// sized request URL.
				viewwi.setTag(imageUrls[i]);




				if (i == 0)
					viewwi.setBackgroundResource(R.color.bgcolor);
				viewwi.setFocusable(false);
				imageViewsList.add(viewwi);

				ImageView dotView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				params.rightMargin = 10;
				dotLayout.addView(dotView, params);
				dotViewsList.add(dotView);
			}


			// Dots get focus/blur backgrounds only when there is more than one page, so a single
			// page shows no visible dot.
			if (imageUrls.length > 1) {

				for (int i = 0; i < dotViewsList.size(); i++) {
					if (i == 0) {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.dot_focus);
					} else {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.dot_blur);
					}
				}
			}

			 viewPager = (DecoratorViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);
			// Passes the pager's parent and its next two ancestors to the pager. The fallback
			// branch passes only the direct parent.
			viewPager.setNestedpParent((ViewGroup) viewPager.getParent());
			viewPager.setFirestparent((ViewGroup) viewPager.getParent().getParent());
			viewPager.setSecondparent((ViewGroup) (ViewGroup) viewPager.getParent().getParent().getParent());
			viewPager.setAdapter(new MyPagerAdapter());
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			// A page click reports the list URL and the current page index to the registered
			// listener, if any.
			viewPager.setOn(new viewPagerClickListener() {

				@Override
				public void onclick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(urllist,
								viewPager.getCurrentItem(), v);
					}
				}
			});








		}else {
			// With no URLs, one placeholder page with the nopage background and one dot keep the
			// pager non-empty.
			SliImageView viewwi =new SliImageView(context);
			viewwi.setBackgroundResource(R.drawable.nopage);
			viewwi.setScaleType(ImageView.ScaleType.FIT_XY);
			viewwi.setFocusable(false);
			imageViewsList.add(viewwi);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
			viewPager = (DecoratorViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);
			viewPager.setNestedpParent((ViewGroup) viewPager.getParent());
			viewPager.setAdapter(new MyPagerAdapter());
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			
		}

	
    }


		private class MyPagerAdapter extends PagerAdapter {

			

			/**
			 * Pages are the same view objects held in imageViewsList, so removing one here lets
			 * instantiateItem add it back later.
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container)
						.removeView(imageViewsList.get(position));
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public int getCount() {
				return imageViewsList.size();
			}

			@Override
			public Object instantiateItem(View container, final int position) {

	
				final ImageView imageView= imageViewsList.get(position);

				// Loads the stored URL, sized for the slot, into the page view; the listener
				// replaces the bitmap once loading finishes.
				imageLoader.displayImage(getmiddleImageUrl(""+imageView.getTag()),(ImageView)imageView, options, new ImageLoadingListener() {
					@Override

					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);



						int width = loadedImage.getWidth();  
						int height = loadedImage.getHeight();  
						// Scale so the image covers both the screen width and the 300dp height
						float sl=(float)Constants.width/width;
						// Takes the larger of the width and height ratios so the bitmap covers
						// both sides. Example: 540x400 image, width 1080, dni 3 gives 2.0 and
						// 2.25, so it scales by 2.25.
						float sl2=300f*Constants.dni/height;

						float slmax=sl>sl2?sl:sl2;

						Matrix matrix = new Matrix();  

						matrix.postScale(slmax, slmax); 
						Log.i("缩放比例", slmax+"Y="+slmax+"loadedImage="+loadedImage.getWidth()+"www"+loadedImage.getHeight());
						// Creates a new scaled bitmap; CENTER_CROP then trims whatever overflows
						// the view.
						Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0, 0,  
						loadedImage.getWidth(),loadedImage.getHeight(), matrix, true);  

						imageView.setImageBitmap(resizeBmp);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				((ViewPager) container).addView(imageViewsList.get(position));
				return imageViewsList.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}

		}

		private class SlideShowTask implements Runnable {

			@Override
			public void run() {
				synchronized (viewPager) {
					// Wraps the index modulo the page count (3 pages: 2 becomes 0) and hands the
					// page change to the main-thread handler.
					currentItem = (currentItem + 1) % imageViewsList.size();
					handler.obtainMessage().sendToTarget();
				}
			}

		}


		private int currentItem = 0;

		/**
		 * Created on the thread that builds the view, so setCurrentItem runs on the main thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				viewPager.setCurrentItem(currentItem);
			}
		};

		/**
		 * Grows by one space per growth-phase frame of getTextInfo and supplies the padding
		 * frames.
		 */
		StringBuffer sz=new StringBuffer();
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);

		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

			return super.onInterceptTouchEvent(ev);

		}

		private void destoryBitmaps() {
			for (int i = 0; i < IMAGE_COUNT; i++) {
				ImageView imageView = imageViewsList.get(i);
				Drawable drawable = imageView.getDrawable();
				if (drawable != null) {
					drawable.setCallback(null);
				}
			}
		}

		private ImageCycleViewListener mImageCycleViewListener ;



		public interface ImageCycleViewListener {

			public void onImageClick(String images ,int position, View imageView);

		}

		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
			boolean isAutoPlay = false;
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// ViewPager scroll states: 1 is dragging, 2 is settling and 0 is idle.
				switch (arg0) {
				case 1:
					isAutoPlay = false;
					break;
				case 2:
					isAutoPlay = true;
					break;
				case 0:
					if (viewPager.getCurrentItem() == viewPager.getAdapter()
							.getCount() - 1 && !isAutoPlay) {
					} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Keeps currentItem in sync with user swipes so the timer task continues from the
				// visible page.
				currentItem = pos;
				for (int i = 0; i < dotViewsList.size(); i++) {
					if (i == pos) {
						((View) dotViewsList.get(pos))
						.setBackgroundResource(R.drawable.dot_focus);
					} else {
						((View) dotViewsList.get(i))
						.setBackgroundResource(R.drawable.dot_blur);
					}
				}

			}

		}



		public boolean isIsactivity() {
			return isactivity;
		}

		public void setIsactivity(boolean isactivity) {
			this.isactivity = isactivity;
		}


		public void setmImageCycleViewListener(
				ImageCycleViewListener mImageCycleViewListener) {
			this.mImageCycleViewListener = mImageCycleViewListener;
		}


		public String getTextString() {
			return textString;
		}
		/**
		 * Needs the inflated views and the context, so call it after construction. Labels are
		 * compared after trimming, but the untrimmed text is stored and animated.
		 */
		public void setTextString(String textString) {
			Resources resource = (Resources) context.getResources();  
			ColorStateList csl = (ColorStateList) resource.getColorStateList(R.color.yellow); 
			ColorStateList csl2 = (ColorStateList) resource.getColorStateList(R.color.titlebar); 
			ColorStateList csl3 = (ColorStateList) resource.getColorStateList(R.color.redn);
			if ("检验中".equals(textString.trim())) {
				acImage.setImageDrawable( resource.getDrawable(R.drawable.guohui));
				Drawable drawable= getResources().getDrawable(
				R.drawable.yellowinfo);
				textingo.setTextColor(csl);
			}
			Drawable drawable;
			// These labels get the blue indicator and titlebar colour; the next group gets red;
			// anything else gets yellow.
			if ("合格".equals(textString.trim())||"经检验检疫放行".equals(textString.trim())||"企业检验合格".equals(textString.trim())||"正规进口".equals(textString.trim())||"正规出口".equals(textString.trim())) {
				acImage.setImageDrawable( resource.getDrawable(R.drawable.guohui));
				drawable=getResources().getDrawable(R.drawable.blueinfo);
				textingo.setTextColor(csl2);

			}else if("不合格".equals(textString.trim())||"紧急召回".equals(textString.trim())||"正规商品(过期)".equals(textString.trim())||"未检验".equals(textString.trim())){
				textingo.setTextColor(csl3);
				acImage.setImageDrawable( resource.getDrawable(R.drawable.guohui));
				drawable=getResources().getDrawable(R.drawable.redinfo);
			}else {
				acImage.setImageDrawable( resource.getDrawable(R.drawable.guohui));
				textingo.setTextColor(csl);
				drawable=getResources().getDrawable(R.drawable.yellowinfo);
			}
			// Bounds must be set, because setCompoundDrawables does not size the drawable.
			drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			textingo.setCompoundDrawables(null, null, drawable, null);  
			// A non-empty colour other than "null" overrides the label-based text colour.
			if (color!=null&&!"".equals(color)&&!"null".equals(color)) {
				
				textingo.setTextColor(ColorUtil.HextoColor(color));
			}
			this.textString = textString;
			// Six extra frames match the four spaces of padding plus the frames after it (see
			// getTextInfo).
			this.alltime=textString.length()+6;

		}


		public static void initImageLoader(Context context) {

			// Lower thread priority and LIFO queueing, so the most recently requested images load
			// first; one cached size per image in memory.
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

		// Builds the image URL with width/height parameters; relative paths get the server host
		private String getmiddleImageUrl(String rawUrl) {
			StringBuffer sb = new StringBuffer();
			// Paths starting with "/" get the server host prepended.
			if(rawUrl.startsWith("/")) sb.append("http://appserver.example");
			sb.append(rawUrl);
			if(rawUrl.contains("?"))
				sb.append("&w=");
			else
				sb.append("?w=");
			// Width and height come from 288 and 240 dp converted to pixels for this screen, added
			// with "&" when the URL already has a query.
			sb.append(DensityUtil.dip2px(getContext(), 288));
			sb.append("&h=");
			sb.append(DensityUtil.dip2px(getContext(), 240));
			return sb.toString();
		}

		class GetListTask extends AsyncTask<String, Integer, Boolean> {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean b=false;
				try {
					HttpClientExample htc=new HttpClientExample();
					// A non-empty list URL is resolved first through UrlManager and otherwise by
					// an HTTP GET with a 30 s timeout.
					if (!"".equals(urllist)&&urllist!=null) {
						String[] cached=UrlManager.getValues(urllist);
						
						if (cached!=null&&cached.length>0) {
							
							imageUrls=cached;
							
						}else {
							
						HttpResponse ps= htc.getGetMethod(urllist, 30000);
						// On a non-200 status imageUrls stays unchanged, but the task still
						// reports success.
						if (ps.getStatusLine().getStatusCode()==200) {
							String responseStr = EntityUtils.toString(ps.getEntity());
							ImageList sz=JsonUtils.fromJson(responseStr, ImageList.class);
							// The array size comes from the response's count, and each entry is
							// read from data as an ImageUrl.
							imageUrls = new String[sz.getCount()];
							for (int i = 0; i < imageUrls.length; i++) {
								imageUrls[i] = ((ImageUrl) sz.getData().get(i)).getUrl();
							}
							// An empty list falls back to the single image URL when one is set.
							if (imageUrls.length == 0 && !"".equals(imageurl)) {
								String[] ss={imageurl};
								imageUrls = ss;
							}
						}
						}
						
					}else if (!"".equals(imageurl)) {
						String[] ss={imageurl};
						imageUrls = ss;
					}
					// Reached whenever no exception was thrown; an exception leaves false, so
					// initUI is skipped.
					b=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return b;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					initUI(context);
				}
			}
		}
		/**
		 * True only when neither a list URL nor a single image URL has been set.
		 */
		public boolean isNull() {
			return "".equals(urllist)&&"".equals(imageurl);
		}

	}

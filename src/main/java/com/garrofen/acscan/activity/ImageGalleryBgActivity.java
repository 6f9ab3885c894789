/*
 * Shows a full-screen gallery whose image list GetListTask takes from one of three sources. These
 * are the single url extra, shown alone when isc is false; a ready urls array; or a JSON list
 * fetched from the url address and cached in UrlManager. The task reads and replaces fields set in
 * onCreate. onPostExecute calls initUI on the main thread only when the task returns true. initUI
 * builds the pager adapter and dot indicator, and each page's address gets sizing parameters from
 * fixed inputs of 720 and 1200. A click delivered to the pager finishes the activity.
 */
package com.garrofen.acscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.garrofen.acscan.R;
import com.garrofen.acscan.entity.ImageList;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.UrlManager;
import com.garrofen.acscan.view.ImageViewTouchViewPager;
import com.garrofen.acscan.view.ZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ImageGalleryBgActivity extends FragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ProgressBar spinner;
	private String imageUrl;
	/**
	 * Starts from the urls extra; GetListTask may replace it with the single url or the fetched
	 * list before initUI reads it.
	 */
	private String[] pics;
	private int current = 0;

	private ImageViewTouchViewPager pager;

	/**
	 * Read from the isc extra. When it is false and a url is present, the url is shown as the only
	 * image and is not fetched as a list.
	 */
	private boolean isc = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_image_gallery);

		pager = (ImageViewTouchViewPager) findViewById(R.id.gallery);
		spinner = (ProgressBar) findViewById(R.id.image_gallery_loading);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).resetViewBeforeLoading(true)
				.cacheOnDisc(false).cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageUrl = getIntent().getStringExtra("url");
		pics = getIntent().getStringArrayExtra("urls");
		current = getIntent().getIntExtra("cur", 0);
		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImageGalleryBgActivity.this.finish();
			}
		});
		isc = getIntent().getBooleanExtra("isc", false);
		// Even a ready urls array goes through the task, so the pager stays empty until
		// onPostExecute runs.
		new GetListTask().execute("");
		CrashApplication.getInstance().addActivity(this);
	}

	class GetListTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			// With isc false and a "url" extra, only that address is shown, as a single page.
			if (!isc && imageUrl != null) {
				pics = new String[] { imageUrl };
				b = true;
			} else {
				// Reached when isc is true or url is null: a non-empty urls array is used as it
				// stands.
				if (pics != null && pics.length > 0) {
					b = true;
				} else {
					try {
						HttpClientExample htc = new HttpClientExample();
						// With no address there is nothing to look up, so the task returns false
						// and no UI is built.
						if ("".equals(imageUrl) || imageUrl == null) {
							return false;
						}
						// cached image list for this address
						String[] cached=UrlManager.getValues(imageUrl);
						// A cached non-empty array is returned without a request; an empty one is
						// fetched again.
						if(cached!=null&&cached.length>0){
							pics=cached;
							b=true;
							return b;
						}
						HttpResponse ps = htc.getGetMethod(imageUrl,
								30000);
						if (ps.getStatusLine().getStatusCode() == 200) {
							String responseStr = EntityUtils
									.toString(ps.getEntity());
							System.out.println("verify result = " + responseStr);
							ImageList sz = JsonUtils.fromJson(responseStr,
									ImageList.class);
							// The array size comes from getCount, not from the data list; for
							// example, a count of 3 reads data entries 0 to 2.
							pics = new String[sz.getCount()];
							for (int i = 0; i < pics.length; i++) {
								pics[i] = sz.getData().get(i).getUrl();

							}
							// Stores the list under its address, so a later open of the same url
							// takes the cached branch.
							UrlManager.put(imageUrl, pics);
						}
						// Set after any completed request, even a non-200 one; pics then still
						// holds the null or empty value it had on entry, and initUI's guard leaves
						// the pager empty.
						b = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				initUI(ImageGalleryBgActivity.this);
			}
		}
	}

	private void initUI(Context context) {
		// The guard covers the true-returning paths that leave pics null or empty.
		if(pics!=null&&pics.length!=0){
		pager.setOffscreenPageLimit(pics.length);
		pager.setAdapter(new ImageAdapter(this, pics));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		if (pics.length == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setViewPager(pager);
			indicator.setSnap(true);
			indicator.setCurrentItem(current);
		}
		}
	}

	/**
	 * Single-address launch. With result false the address is shown as one image; with true it is
	 * treated as a list address to look up or fetch.
	 */
	public static void startActivity(Activity activity, String url, int cur,
			boolean result) {
		Intent intent = new Intent(activity, ImageGalleryBgActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("cur", cur);
		intent.putExtra("isc", result);
		activity.startActivity(intent);
	}

	/**
	 * Opens with a ready list.
	 */
	public static void startActivity(Activity activity, String[] url, int cur,
			boolean result) {
		Intent intent = new Intent(activity, ImageGalleryBgActivity.class);
		intent.putExtra("urls", url);
		intent.putExtra("cur", cur);
		intent.putExtra("isc", result);
		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageGalleryBgActivity"); // activity名称
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageGalleryBgActivity"); // activity名称
		MobclickAgent.onPause(this);
	}

	public class ImageAdapter extends PagerAdapter {

		private final Context mContext;
		private String[] mPics;
		private ZoomImageView[] mViews;

		public ImageAdapter(Context c, String[] pics) {
			mContext = c;
			mPics = pics;
			mViews = new ZoomImageView[mPics.length];
		}

		@Override
		public int getCount() {
			return mPics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds the view and starts its load only for an empty slot, so a live page is never
			// added to the container twice.
			if (mViews[position] == null) {
				mViews[position] = new ZoomImageView(mContext);
				mViews[position].setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
				container.addView(mViews[position]);
				imageLoader.displayImage(getBigImageUrl(mPics[position]),
						mViews[position], options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// One spinner serves every page, so the first load to finish hides
								// it even while others are loading.
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ZoomImageView tempImageView = (ZoomImageView) view;
								tempImageView
										.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ZoomImageView tempImageView = (ZoomImageView) view;
								tempImageView
										.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
								spinner.setVisibility(View.GONE);
							}
						});

			}
			return mViews[position];
		}

		/**
		 * Example: "/p/1.jpg" gets the fixed server prefix and becomes "/p/1.jpg?w=W&h=H", while
		 * "x.jpg?id=3" keeps its query and gets "&w=W&h=H". W and H are DensityUtil.dip2px of 720
		 * and 1200.
		 */
		private String getBigImageUrl(String rawUrl) {
			StringBuffer sb = new StringBuffer();
			if (rawUrl.startsWith("/")) {
                sb.append("http://appserver.example");
			}
			sb.append(rawUrl);
			if (rawUrl.contains("?")) {
				sb.append("&w=");
			} else {
				sb.append("?w=");
			}
			sb.append(DensityUtil.dip2px(ImageGalleryBgActivity.this, 720));
			sb.append("&h=");
			sb.append(DensityUtil.dip2px(ImageGalleryBgActivity.this, 1200));
			return sb.toString();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Clearing the slot makes a later instantiateItem for this position build and load a
			// fresh view.
			mViews[position] = null;
		}
	}

}

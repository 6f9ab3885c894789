/*
 * Shows a full-screen pager of zoomable images, built from the pics array and starting index cur
 * passed in the intent, normally by the static startActivity helper. ImageAdapter creates one
 * ZoomImageView per page on demand and hands it to the shared ImageLoader with sizing query
 * parameters added to its address. It clears the page's slot when the pager destroys the page. One
 * spinner is shared by all pages: it is shown when any load starts and hidden when any load
 * completes or fails. With a single image the dot indicator is hidden.
 */
package com.garrofen.acscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.view.ImageViewTouchViewPager;
import com.garrofen.acscan.view.ZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageGalleryActivity extends FragmentActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate: no memory or disk caching, the view is reset before each load, bitmaps
     * decode as RGB_565 and fade in over 300 ms, and the icon drawable shows for an empty address
     * or a failed load.
     */
    private DisplayImageOptions options;
    private ProgressBar spinner;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_image_gallery);
		ImageViewTouchViewPager pager = (ImageViewTouchViewPager) findViewById(R.id.gallery);
		spinner = (ProgressBar) findViewById(R.id.image_gallery_loading);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon).resetViewBeforeLoading(true)
		.cacheOnDisc(false).cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		// The intent must carry pics, since its length is read at once; cur defaults to 0.
		String[] pics = getIntent().getStringArrayExtra("pics");
		int current = getIntent().getIntExtra("cur", 0);
		// A limit equal to the page count keeps every page alive while scrolling, so each image
		// loads once, when its page is first created.
		pager.setOffscreenPageLimit(pics.length);
		pager.setAdapter(new ImageAdapter(this, pics));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// With one image the indicator is hidden and cur is never applied.
		if (pics.length == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setViewPager(pager);
			indicator.setSnap(true);
			indicator.setCurrentItem(current);
		}
		CrashApplication.getInstance().addActivity(this);
	}

	/**
	 * Launch helper: pics becomes the pics extra and cur the starting index read in onCreate.
	 */
	public static void startActivity(Activity activity, String[] pics, int cur) {
		Intent intent = new Intent(activity, ImageGalleryActivity.class);
		intent.putExtra("pics", pics);
		intent.putExtra("cur", cur);
		activity.startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageGalleryActivity"); // activity名称
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageGalleryActivity"); // activity名称
		MobclickAgent.onPause(this);
	}

	public class ImageAdapter extends PagerAdapter {

		private final Context mContext;
		private String[] mPics;
		/**
		 * One cached view per position; a null slot means the page has not been created yet or was
		 * destroyed.
		 */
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
			// Builds the view and starts its load only for an empty slot; a repeat call for a live
			// position returns the existing view without adding it to the container again.
			if (mViews[position] == null) {
				mViews[position] = new ZoomImageView(mContext);
				mViews[position]
						.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
				container.addView(mViews[position]);
				imageLoader.displayImage(
						getBigImageUrl(mPics[position]), mViews[position],
						options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The spinner is shared by all pages, so any one page's start
								// shows it and any one page's finish hides it.
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
                            public void onLoadingFailed(String imageUri,
                                                        View view,
                                                        FailReason failReason) {
								ZoomImageView tempImageView = (ZoomImageView) view;
								tempImageView
										.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
								spinner.setVisibility(View.GONE);
							}

							@Override
                            public void onLoadingComplete(String imageUri,
                                                          View view,
                                                          Bitmap loadedImage) {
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
         * Example: "/img/a.jpg" gets the fixed server prefix and becomes "/img/a.jpg?w=W&h=H",
         * while "x.jpg?id=3" keeps its query and gets "&w=W&h=H". W and H are DensityUtil.dip2px
         * of Constants.width and Constants.height. Addresses not starting with "/" are used
         * without a prefix.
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
            sb.append(DensityUtil.dip2px(ImageGalleryActivity.this, Constants.width));
            sb.append("&h=");
            sb.append(DensityUtil.dip2px(ImageGalleryActivity.this, Constants.height));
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

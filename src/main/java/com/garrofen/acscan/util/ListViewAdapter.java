/*
 * Builds the product-detail screen shown by ResultActivity as a list adapter whose single
 * ReustInfo row expands into many stacked sub-views: a header with badges and three radio tabs,
 * detail rows, a rating block, a graphic-intro WebView, a vendor-intro WebView with recommended
 * products, sale and activity links. getView inflates those sub-views and files each one into one
 * of three tab groups: the views list for tab 0, view1 for tab 1, and view2 plus tuijianviews for
 * tab 2. The tab listeners and the public clickButton1..3 methods then switch visibility between
 * the groups, pause or resume the two WebViews, and keep the activity's radio buttons in step.
 * Tabs that point at an external page open a countdown dialog instead, and a background ActThread
 * fetches a recommended product and opens a new result screen.
 */
package com.garrofen.acscan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.BrowserNewZiXuanActivity;
import com.garrofen.acscan.activity.BrowserInsActivity;
import com.garrofen.acscan.activity.ImageGalleryActivity;
import com.garrofen.acscan.activity.LoginActivity;
import com.garrofen.acscan.activity.RatingActivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.entity.Rate;
import com.garrofen.acscan.entity.RateInfo;
import com.garrofen.acscan.entity.ReustInfo;
import com.garrofen.acscan.thread.SecondVerifyThread;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Adapter that turns one ReustInfo entry into a whole product page; it also acts as the controller
 * for the page's three tabs, so getView must run before any clickButton or tab method touches
 * view1, view2 or the radio buttons.
 */
public class ListViewAdapter extends BaseAdapter {

	/**
	 * Backing items. Only ReustInfo entries are rendered by getView; any other object type makes
	 * getView hand back convertView unchanged.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();

	private Context context;

	/**
	 * The same object as context, cast once in the constructor; it supplies the product data, the
	 * activity-level radio buttons, flags such as isbar and istuijian, and the handler used for
	 * error messages.
	 */
	private ResultActivity _acticy;

	/**
	 * WebView of the graphic-intro tab (status 1), set when getView renders a GraphicIntro; it
	 * stays null until then, so every reflective onPause/onResume call checks it first.
	 */
	private WebView _webview1;

	/**
	 * WebView of the vendor-intro tab (status 2), set when getView renders a VendorIntro;
	 * null-checked before each reflective pause or resume.
	 */
	private WebView _webview2;

	/**
	 * The three tab buttons from the most recently built product header; each getView pass
	 * overwrites them, so clickButton1..3 act on the newest header only.
	 */
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	/**
	 * Tab that was last really selected; hanview re-checks it after a tap that only opened the
	 * redirect dialog, so the tab bar does not show a tab whose content never appeared.
	 */
	private RadioButton seltButton;
	/**
	 * Display variant set by the caller; the value 2 hides the whole tab bar of the product
	 * header.
	 */
	private int viewlist = 0;

	/**
	 * Guard so this instance configures the shared ImageLoader singleton at most once; it is per
	 * adapter, not global.
	 */
	private boolean loaded = false;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	/**
	 * Sub-views shown only on tab 0 (details, rating, buttons, totals, sale and activity rows).
	 * This list only grows: each getView pass over a ReustInfo appends to it.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	/**
	 * Browser container for the graphic intro; visible only on tab 1 and null until a GraphicIntro
	 * is rendered, while clickButton1..3 and the tab listeners call setVisibility on it without a
	 * check.
	 */
	private View view1 = null;

	/**
	 * Browser container for the vendor intro; visible only on tab 2 and, like view1, dereferenced
	 * unchecked by the tab switching code.
	 */
	private View view2 = null;

	/**
	 * Sub-views shown only on tab 2: the recommended-products header, each two-product row and the
	 * trailing list_ver view. Appended to on every render.
	 */
	private ArrayList<View> tuijianviews = new ArrayList<View>();

	/**
	 * Header view of the last rendered ProductInfo; getHeight reads its measured height, so it
	 * must be set by getView before getHeight is called.
	 */
	private View mainView = null;

	/**
	 * Badge container and its count text from the latest header; setZancount updates them in place
	 * so the count can change without rebuilding the list.
	 */
	private View zanView = null;

	private TextView zancView = null;

	/**
	 * Starts true; while it stays true, each ProductInfo header fills in its origin, port, PEOP
	 * and cross-border badges.
	 */
	private boolean isfirst = true;
	private int zancount = 0;
	private int height = 0;
	/**
	 * Index of the current tab: 0 details, 1 graphic intro, 2 vendor intro. It is written by the
	 * tab methods and listeners, and not read anywhere in this adapter.
	 */
	private int status = 0;

	/**
	 * Requires the Context to be a ResultActivity, otherwise the cast throws ClassCastException
	 * and no adapter is made.
	 */
	public ListViewAdapter(Context _c) {
		context = _c;
		_acticy = ((ResultActivity) _c);
		// Shared display options for the recommended-product thumbnails: the app icon stands in
		// for empty or failed URIs, the view is cleared before loading so a reused ImageView shows
		// no stale picture, images are cached in memory and on disk, not pre-scaled, decoded as
		// RGB_565 (2 bytes per pixel instead of 4), and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
		// Configures the global loader before anything calls displayImage on it; getView depends
		// on this having happened.
		initImageLoader(_c);
	}

	public int getViewlist() {
		return viewlist;
	}

	public void setViewlist(int viewlist) {
		this.viewlist = viewlist;
	}

	public int getZancount() {
		return zancount;
	}

	/**
	 * Stores the count and, when a header has already been built, shows the badge with the number
	 * for any positive count or hides it for zero or less; before the first render only the field
	 * changes and getView applies it later.
	 */
	public void setZancount(int zancount) {
		this.zancount = zancount;
		if (zanView != null) {
			if (zancount > 0) {
				zanView.setVisibility(View.VISIBLE);
				zancView.setText(String.valueOf(zancount));
			} else {
				zanView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Programmatic switch to tab 0 with the same effect as tapping the first header tab, except
	 * that it checks the adapter's own button1..3 and does not touch the activity's selectbutton.
	 */
	public void clickButton1() {
		try {
			// WebView.onPause and onResume are looked up and invoked by reflection; each of the
			// four checked exceptions is only printed, so a failed pause never stops the tab
			// switch below.
			if (_webview1 != null) {
				Method m1 = _webview1.getClass().getMethod("onPause");
				m1.invoke(_webview1);
			}
			if (_webview2 != null) {
				Method m2 = _webview2.getClass().getMethod("onPause");
				m2.invoke(_webview2);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Tab 0 shows every views entry and hides both browser containers and all
		// recommended-product views. view1 and view2 must already exist.
		status = 0;
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < tuijianviews.size(); i++) {
			tuijianviews.get(i).setVisibility(View.GONE);
		}
		button1.setChecked(true);
		 button2.setChecked(false);
		 button3.setChecked(false);
		seltButton = button1;
		_acticy.inittitle();
	}

	/**
	 * Switches to tab 1 and returns false, or returns true when the graphic intro is a direct link
	 * (isdirect 1, mode 1): then only the redirect countdown opens, and status, visibility and
	 * button state stay as they were.
	 */
	public boolean clickButton2() {
		boolean need = false;
		// Both conditions must hold for the redirect. For example isdirect 1 with mode 0 falls
		// through and shows the embedded browser.
		if (_acticy.getProductInfo()._graphicIntro.isdirect == 1
				&& _acticy.getProductInfo()._graphicIntro.mode == 1) {
			showLocation(_acticy.getProductInfo()._graphicIntro.resource,
					_acticy.getProductInfo()._graphicIntro.modulename);
			need = true;
			return need;
		}
		// From here on the graphic WebView is resumed and the vendor WebView paused, so only the
		// visible page keeps running.
		status=1;
		try {
			if (_webview1 != null) {
				Method m1 = _webview1.getClass().getMethod("onResume");
				m1.invoke(_webview1);
			}
			if (_webview2 != null) {
				Method m2 = _webview2.getClass().getMethod("onPause");
				m2.invoke(_webview2);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < tuijianviews.size(); i++) {
			tuijianviews.get(i).setVisibility(View.GONE);
		}
		button1.setChecked(false);
		button2.setChecked(true);
		button3.setChecked(false);
		seltButton = button2;
		_acticy.selectbutton = _acticy.rButton2;
		_acticy.inittitle();
		return need;
	}

	/**
	 * Switches to tab 2 the same way clickButton2 handles tab 1, returning true when the vendor
	 * intro is a direct link and only the countdown dialog opens.
	 */
	public boolean clickButton3() {
		boolean need = false;
		if (_acticy.getProductInfo()._VendorIntro.isdirect == 1
				&& _acticy.getProductInfo()._VendorIntro.mode == 1) {
			// In the redirect case status is set to 2 even though the tab content does not change;
			// in the non-redirect path below status is left unchanged.
			status = 2;
			showLocation(_acticy.getProductInfo()._VendorIntro.resource,
					_acticy.getProductInfo()._VendorIntro.modulename);
			need = true;
			return need;
		}
		// Resumes the vendor WebView and pauses the graphic one, the mirror image of tab 1.
		try {
			if (_webview2 != null) {
				Method m2 = _webview2.getClass().getMethod("onResume");
				m2.invoke(_webview2);
			}
			if (_webview1 != null) {
				Method m1 = _webview1.getClass().getMethod("onPause");
				m1.invoke(_webview1);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < tuijianviews.size(); i++) {
			// Tab 2 also reveals every recommended-product row and the trailing list_ver view
			// collected in tuijianviews.
			tuijianviews.get(i).setVisibility(View.VISIBLE);
		}
		button1.setChecked(false);
		button2.setChecked(false);
		button3.setChecked(true);
		seltButton = button3;
		_acticy.selectbutton = _acticy.rButton3;
		_acticy.inittitle();
		return need;
	}

	/**
	 * Shows a small dialog with a seconds countdown and, when it runs out while the dialog is
	 * still up, opens url in BrowserNewZiXuanActivity with name as the page title. Dismissing the
	 * dialog first cancels the navigation.
	 */
	public void showLocation(final String url, final String name) {
		View view = LayoutInflater.from(_acticy).inflate(
				R.layout.dialog_weblocation, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(_acticy);

		final AlertDialog mAlertDialog = builder.create();
		final TextView sdTextView = (TextView) view.findViewById(R.id.urlid);
		TextView sdTitleView = (TextView) view.findViewById(R.id.linkd);
		sdTitleView.setText("跳转链接");
		mAlertDialog.show();
		// Called after show(): the dialog builds its own content when first shown, so replacing
		// the content view now makes the inflated layout the one that stays on screen.
		mAlertDialog.getWindow().setContentView(view);

		// A touch outside dismisses the dialog, and the countdown below then stops at its next
		// tick because isShowing() is false.
		mAlertDialog.setCanceledOnTouchOutside(true);
		// counts down in the dialog, then opens the link
		Runnable sdRunnable = new Runnable() {
			// Trace with i starting at 2: the first tick after 1 s makes i 1 and shows the
			// remaining seconds; the second tick one second later makes i 0, dismisses the dialog
			// and opens the browser, so navigation happens about 2 s after the dialog appears.
			int i = 2;
			public boolean isdd = true;

			public boolean isIsdd() {
				return isdd;
			}

			public void setIsdd(boolean isdd) {
			
				this.isdd = isdd;
			}
			@Override
			public void run() {
				// Every tick first checks that the dialog is still showing; if it is not, the
				// runnable neither reposts nor navigates, which ends the chain.
				if (mAlertDialog.isShowing()) {
					i--;
					if (i <= 0) {
						mAlertDialog.dismiss();
						// Turned off after dismissal so the closing dialog no longer reacts to
						// outside touches.
						mAlertDialog.setCanceledOnTouchOutside(false);
						// isdd starts true and is held on the runnable itself; navigation happens
						// only while it is still true.
						if (isdd) {
							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.putExtra("name", name);
							intent.setClass(_acticy, BrowserNewZiXuanActivity.class);
							_acticy.startActivity(intent);
						}
					} else {
						sdTextView.setText(new StringBuilder(
								String.valueOf(i)).append(" s").toString());
						// Reposts on the same TextView's queue, so each tick runs on the UI thread
						// one second after the previous one.
						sdTextView.postDelayed(this, 1000);
                              
					}
				}
			}
		};
		// The first tick is scheduled 1 s out, leaving the dialog's label blank until then.
		sdTextView.postDelayed(sdRunnable, 1000);
	}

	/**
	 * One-time setup of the shared ImageLoader: download threads run at NORM_PRIORITY minus 2,
	 * only one size per image is kept in memory, disk cache files are named by MD5 of the URI, and
	 * queued tasks run last-in-first-out so the most recently requested thumbnails load first.
	 */
	public void initImageLoader(Context context) {

		// The flag is set before building the configuration, so even if init fails this instance
		// does not try again.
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

	public ArrayList<Object> getList() {
		return list;
	}

	/**
	 * Replaces the backing list by reference, so later changes the caller makes to that list show
	 * up here too; notifyDataSetChanged is not called by this setter.
	 */
	public void setList(ArrayList<Object> list) {

		this.list = list;
	}

	@Override
	public int getCount() {
		// Item count is just the size of the backing list; a ReustInfo contributes one row however
		// many sub-views it expands into.
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Item ids are the positions themselves, so they are stable only while the list order
		// stays the same.
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View currentView = null;
		Resources res = context.getResources();
		ColorStateList ksColorStateList = res
				.getColorStateList(R.color.maincolor);
		ColorStateList discolorStateList = res.getColorStateList(R.color.redn);

		ColorStateList seltcolorStateList = res
				.getColorStateList(R.color.titlebar);
		ColorStateList dislolorStateList = res.getColorStateList(R.color.redn);
		Object o = getItem(position);

		context.getResources().getDimensionPixelSize(
				R.dimen.result_text_marginnew);
		// Widest a product name may get: screen width from Constants minus the listresult margin
		// in pixels. For example 1080 px minus a 96 px margin caps the name at 984 px.
		int Width = Constants.width
				- context.getResources().getDimensionPixelSize(
						R.dimen.listresult);
		if (o instanceof ReustInfo) {
			currentView = LayoutInflater.from(context).inflate(
					R.layout.list_resultitem, null);
			LinearLayout _allInfoLayout = (LinearLayout) currentView
					.findViewById(R.id.viewid);

			// Each entry is handled by the first matching instanceof branch below; an entry that
			// matches none adds nothing.
			List<Object> scl = ((ReustInfo) o).get_obj();
			for (int z = 0; z < scl.size(); z++) {
				Object o2 = scl.get(z);
				// Product header: tabs, like count, alarm line, origin badges and product name.
				// The tab bar reads _acticy.getProductInfo() rather than o2, so it reflects the
				// activity's current product.
				if (o2 instanceof ProductInfo) {

					View view = LayoutInflater.from(context).inflate(
							R.layout.list_productinfoitemnew, null);
					// Variant 2 hides the whole tab bar, but the buttons are still stored and
					// wired below.
					if (viewlist == 2) {
						view.findViewById(R.id.radiolay).setVisibility(View.GONE);
					}
					RadioButton _button1 = (RadioButton) view
							.findViewById(R.id.button1);
					button1 = _button1;
					RadioButton _button2 = (RadioButton) view
							.findViewById(R.id.button2);
					button2 = _button2;
					TextView _texti2 = (TextView) view.findViewById(R.id.texti2);
					TextView _texti3 = (TextView) view.findViewById(R.id.texti3);
					// In mode 1 the graphic tab is hidden when its resource link is empty or null;
					// the isdirect 1 and isdirect 0 cases apply the same test, and other isdirect
					// values never hide it.
					if (_acticy.getProductInfo()._graphicIntro.mode == 1) {
						if (_acticy.getProductInfo()._graphicIntro.isdirect == 1) {
							if ("".equals(_acticy.getProductInfo()._graphicIntro.resource)
									|| _acticy.getProductInfo()._graphicIntro.resource == null) {
								_button2.setVisibility(View.GONE);
								_texti2.setVisibility(View.GONE);
							}
						} else if (_acticy.getProductInfo()._graphicIntro.isdirect == 0) {
							if ("".equals(_acticy.getProductInfo()._graphicIntro.resource)
									|| _acticy.getProductInfo()._graphicIntro.resource == null) {
								_button2.setVisibility(View.GONE);
								_texti2.setVisibility(View.GONE);
							}
						}
						// A non-empty modulename replaces the tab's default label; a null
						// modulename also passes this test and would be set as the text.
						if (!"".equals(_acticy.getProductInfo()._graphicIntro.modulename)) {
							_button2
									.setText(_acticy.getProductInfo()._graphicIntro.modulename);
						}
					} else {

						// Outside mode 1 the graphic tab is hidden only when both the intro
						// content and ImageTextInfo.content are empty or null, since the tab can
						// show either one.
						if ("".equals(_acticy.getProductInfo()._graphicIntro.content)
								|| _acticy.getProductInfo()._graphicIntro.content == null) {
							if (_acticy.getProductInfo().ImageTextInfo.content == null
									||"".equals(_acticy.getProductInfo().ImageTextInfo.content)
									) {
								_button2.setVisibility(View.GONE);
								_texti2.setVisibility(View.GONE);
							}

						}
						if (!"".equals(_acticy.getProductInfo()._graphicIntro.modulename)) {
							_button2
									.setText(_acticy.getProductInfo()._graphicIntro.modulename);
						}
					}

					RadioButton _button3 = (RadioButton) view
							.findViewById(R.id.button3);
					button3 = _button3;
					// Vendor tab: in mode 0 it is hidden only when there are no related products
					// and no content; in mode 1 (isdirect 1 or 0) only when there are no related
					// products and no resource link. Related products alone keep the tab visible,
					// because tab 2 also lists them.
					if (_acticy.getProductInfo()._VendorIntro.mode == 0) {
						if (_acticy.getProductInfo()._VendorIntro.relprods
								.size() == 0) {
							if ("".equals(_acticy.getProductInfo()._VendorIntro.content)
									|| _acticy.getProductInfo()._VendorIntro.content == null) {
								_button3.setVisibility(View.GONE);
								_texti3.setVisibility(View.GONE);
							}
						}
						if (!"".equals(_acticy.getProductInfo()._VendorIntro.modulename)) {
							_button3
									.setText(_acticy.getProductInfo()._VendorIntro.modulename);
						}
					} else {
						if (_acticy.getProductInfo()._VendorIntro.isdirect == 1) {
							if (_acticy.getProductInfo()._VendorIntro.relprods
									.size() == 0) {
								if ("".equals(_acticy.getProductInfo()._VendorIntro.resource)
										|| _acticy.getProductInfo()._VendorIntro.resource == null) {
									_button3.setVisibility(View.GONE);
									_texti3.setVisibility(View.GONE);
								}
							}
						} else if (_acticy.getProductInfo()._VendorIntro.isdirect == 0) {
							if (_acticy.getProductInfo()._VendorIntro.relprods
									.size() == 0) {
								if ("".equals(_acticy.getProductInfo()._VendorIntro.resource)
										|| _acticy.getProductInfo()._VendorIntro.resource == null) {
									_button3.setVisibility(View.GONE);
									_texti3.setVisibility(View.GONE);
								}
							}
						}
						if (!"".equals(_acticy.getProductInfo()._VendorIntro.modulename)) {
							_button3
									.setText(_acticy.getProductInfo()._VendorIntro.modulename);
						}
					}

					// Tab 0 listener. Same visibility and WebView work as clickButton1, but it
					// checks the activity's rButton1..3, sets selectbutton, and records the tapped
					// button through checkView instead of calling inittitle.
					_button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							status = 0;
							try {
								if (_webview1 != null) {
									Method m1 = _webview1.getClass().getMethod(
											"onPause");
									m1.invoke(_webview1);
								}
								if (_webview2 != null) {
									Method m2 = _webview2.getClass().getMethod(
											"onPause");
									m2.invoke(_webview2);
								}

							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							view1.setVisibility(View.GONE);
							view2.setVisibility(View.GONE);
							for (int i = 0; i < views.size(); i++) {
								views.get(i).setVisibility(View.VISIBLE);
							}
							for (int i = 0; i < tuijianviews.size(); i++) {
								tuijianviews.get(i).setVisibility(View.GONE);
							}
							_acticy.rButton1.setChecked(true);
							_acticy.rButton2.setChecked(false);
							_acticy.rButton3.setChecked(false);

							_acticy.selectbutton = _acticy.rButton1;

							checkView((RadioButton) arg0);

						}
					});
					// Tab 0 starts as the selected tab for every newly built header.
					seltButton = _button1;
					_button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Direct-link graphic intro: open the countdown dialog and undo the
							// tap's checked state through hanview, so the previous tab stays
							// highlighted and no content changes.
							if (_acticy.getProductInfo()._graphicIntro.isdirect == 1
									&& _acticy.getProductInfo()._graphicIntro.mode == 1) {
								showLocation(
										_acticy.getProductInfo()._graphicIntro.resource,
										_acticy.getProductInfo()._graphicIntro.modulename);
								hanview((RadioButton) arg0);
								return;
							}
							// Records tab 1, then resumes the graphic WebView and pauses the
							// vendor one before swapping visibility.
							status = 1;
							try {
								if (_webview1 != null) {
									Method m1 = _webview1.getClass().getMethod(
											"onResume");
									m1.invoke(_webview1);
								}
								if (_webview2 != null) {
									Method m2 = _webview2.getClass().getMethod(
											"onPause");
									m2.invoke(_webview2);
								}

							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							view1.setVisibility(View.VISIBLE);
							view2.setVisibility(View.GONE);
							for (int i = 0; i < views.size(); i++) {
								views.get(i).setVisibility(View.GONE);
							}
							for (int i = 0; i < tuijianviews.size(); i++) {
								tuijianviews.get(i).setVisibility(View.GONE);
							}
							_acticy.rButton1.setChecked(false);
							_acticy.rButton2.setChecked(true);
							_acticy.rButton3.setChecked(false);

							_acticy.selectbutton = _acticy.rButton2;

							// Recorded only after all visibility work, so a later redirect tap
							// restores this button.
							checkView((RadioButton) arg0);

						}
					});
					_button3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Same redirect rule as tab 1, using the vendor intro's isdirect and
							// mode.
							if (_acticy.getProductInfo()._VendorIntro.isdirect == 1
									&& _acticy.getProductInfo()._VendorIntro.mode == 1) {
								showLocation(
										_acticy.getProductInfo()._VendorIntro.resource,
										_acticy.getProductInfo()._VendorIntro.modulename);
								hanview((RadioButton) arg0);
								return;
							}
							// Unlike clickButton3, status is set only after the redirect check, so
							// a redirect tap here leaves it unchanged.
							status = 2;
							try {
								if (_webview2 != null) {
									Method m2 = _webview2.getClass().getMethod(
											"onResume");
									m2.invoke(_webview2);
								}
								if (_webview1 != null) {
									Method m1 = _webview1.getClass().getMethod(
											"onPause");
									m1.invoke(_webview1);
								}

							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							view1.setVisibility(View.GONE);
							view2.setVisibility(View.VISIBLE);
							for (int i = 0; i < views.size(); i++) {
								views.get(i).setVisibility(View.GONE);
							}
							for (int i = 0; i < tuijianviews.size(); i++) {
								tuijianviews.get(i).setVisibility(View.VISIBLE);
							}
							_acticy.rButton1.setChecked(false);
							_acticy.rButton2.setChecked(false);
							_acticy.rButton3.setChecked(true);

							_acticy.selectbutton = _acticy.rButton3;
							checkView((RadioButton) arg0);
						}
					});

					LinearLayout _layout = (LinearLayout) view
							.findViewById(R.id.TextInfo);
					RelativeLayout layout = (RelativeLayout) view
							.findViewById(R.id.TextInfo2);
					TextView productName = (TextView) view
							.findViewById(R.id.productName);
					// Detail lines that belong to this product header; they are read below for the
					// name, the alarm text and spacer rows.
					List<BaseInfo> base = ((ProductInfo) o2).BaseInfo;
					RelativeLayout zaninfo = (RelativeLayout) view.findViewById(R.id.zaninfo);
					// Keeps the header's badge views so setZancount can update them later without
					// a new getView.
					zanView = zaninfo;
					TextView zan = (TextView)view.findViewById(R.id.zan);
					zancView = zan;
					// Applies the count stored before the header existed: a positive value is
					// shown, zero or less hides the badge.
					if (zancount > 0) {
						zan.setText(String.valueOf(zancount));
					} else {
						zaninfo.setVisibility(View.GONE);
					}
					RelativeLayout alarminfo = (RelativeLayout) view.findViewById(R.id.alarminfo);
					TextView alarm = (TextView)view.findViewById(R.id.alarm);
					
					
					
					// Badge block for origin country, port, PEOP and cross-border; it runs only
					// while isfirst is true.
					if (isfirst) {
						TextView infos1 = (TextView) view
								.findViewById(R.id.infos11);
						TextView infos2 = (TextView) view
								.findViewById(R.id.infos12);
						TextView infos3 = (TextView) view
								.findViewById(R.id.infos13);
						TextView infos4 = (TextView) view
								.findViewById(R.id.infos14);
						String country = ((ProductInfo) o2).getinfo("原产国");
						String inport = ((ProductInfo) o2).getinfo("进出口口岸");
						String stai = ((ProductInfo) o2).getinfo("PEOP");
						int catype = ((ProductInfo) o2).CategoryType;
						// Counts how many of the three main badges (country, PEOP, cross-border)
						// become visible, so the port badge can give way when the row is full.
						int abInteger = 0;
						if (!"".equals(country)) {
							abInteger++;
							infos1.setText(country);
							// Flag icon looked up by the country text; countries missing from the
							// map fall back to R.drawable.zg.
							Integer iconId = Country.list.get(country);
							if (iconId == null) {
								iconId = R.drawable.zg;
							}
							Drawable drawable = _acticy.getResources()
									.getDrawable(iconId);
							// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							infos1.setCompoundDrawables(drawable, null, null,
									null);
							infos1.setVisibility(View.VISIBLE);
						} else {
							infos1.setVisibility(View.GONE);
						}
						if (!"".equals(inport)) {
							infos2.setText(inport);
						} else {
							infos2.setVisibility(View.GONE);
						}

						if (!"".equals(stai)) {
							abInteger++;
							infos3.setText(stai);
							infos3.setVisibility(View.VISIBLE);
						} else {
							infos3.setVisibility(View.GONE);
						}
						// Any CategoryType other than 3 gets the cross-border badge, and 3 also
						// suppresses the port badge below.
						if (catype != 3) {
							abInteger++;
							infos4.setText("跨境商品");
							infos4.setVisibility(View.VISIBLE);
						} else {
							infos4.setVisibility(View.GONE);
						}
						// Example: country and PEOP present with CategoryType 1 gives abInteger 3,
						// so the port badge is hidden even if its text is set; with CategoryType 3
						// it is hidden whatever the count.
						if (abInteger >= 3 || catype == 3) {
							infos2.setVisibility(View.GONE);
						}
						// In the isbar variant all four badges are hidden, overriding the choices
						// above.
						if (_acticy.isbar) {
							infos1.setVisibility(View.GONE);
							infos2.setVisibility(View.GONE);
							infos3.setVisibility(View.GONE);
							infos4.setVisibility(View.GONE);
						}
					} else {
						isfirst = false;

					}

					// couninfo holds the value of a CountMsg detail line; isinfo records that such
					// a line existed at all, even with an empty value, so the alarm row is only
					// touched when one was present.
					String couninfo = "";
					boolean isinfo = false ;
					for (int i = 0; i < base.size(); i++) {
						// Only type "1" lines are handled here; a line whose text matches the
						// product-name label fills the title and caps its width at Width, and
						// every other type "1" line adds an empty full-size LinearLayout to
						// TextInfo.
						if ("1".equals(base.get(i).type)) {
							if ("商品名称".equals(base.get(i).text)) {
								productName.setText(base.get(i).value);
								productName.setMaxWidth(Width);
							} else {
								LinearLayout viewLayout = new LinearLayout(context);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
							    viewLayout.setLayoutParams(params);
								// This value must parse as an int: parseInt throws
								// NumberFormatException for anything else, and nothing here
								// catches it, so it would escape getView.
								if ("查询次数".equals(base.get(i).text)) {
									Integer.parseInt(base.get(i).value);
								}else if("CountMsg".equals(base.get(i).key)){
									couninfo = base.get(i).value;
									isinfo = true;
								}
								_layout.addView(viewLayout);
							}
						} else {
							 if("MultiLabelProof".equals(base.get(i).key)){
								
								final String url1 = base.get(i).url;
							} 
							if ("商品图片".equals(base.get(i).text)) {
								final String value = base.get(i).value;
							}
						}
					}

					// With a CountMsg line, the alarm row is shown for non-empty text and hidden
					// for empty or null text; without one, the layout's own visibility is kept.
					if(isinfo){
					if(couninfo!=null&&!"".equals(couninfo)){
						alarminfo.setVisibility(View.VISIBLE);
					}else{
						alarminfo.setVisibility(View.GONE);
					}
					alarm.setText(couninfo);
					}
					_allInfoLayout.addView(view);
					// The last rendered header becomes mainView, which getHeight measures.
					mainView = view;
				} else if (o2 instanceof ProductInfoItem) {

					// Detail section: a title row followed by one key/value row per line of data,
					// with any CNProofSample line moved to the end as a link row.
					View view = LayoutInflater.from(context).inflate(
							R.layout.list_baseinfoitem, null);
					LinearLayout _baseInfoLayout = (LinearLayout) view
							.findViewById(R.id.baseinfo);
					List<BaseInfo> _baseinfo = ((ProductInfoItem) o2).data;
					View vibase = LayoutInflater.from(context).inflate(
							R.layout.list_baseinfoname, null);

					TextView tcer = (TextView) vibase
							.findViewById(R.id.baseinfoname);
					tcer.setText(((ProductInfoItem) o2).text);
					// A null or empty section title falls back to the fixed default label.
					if (((ProductInfoItem) o2).text == null
							|| "".equals(((ProductInfoItem) o2).text)) {
						tcer.setText("基本信息");
					}

					// The title row is added only when there is at least one line, but the section
					// container itself is still added to the page and to tab 0.
					if (_baseinfo.size() > 0) {
						_baseInfoLayout.addView(vibase);
					}
					LinearLayout.LayoutParams ltParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// If several lines carry the CNProofSample key, the last one wins, because
					// each match overwrites pranf.
					BaseInfo pranf = null;
					for (int i = 0; i < _baseinfo.size(); i++) {

						if("CNProofSample".equals(_baseinfo.get(i).key)){
							pranf = _baseinfo.get(i);
						}
						// Type "2" lines and the CNProofSample line are left out of the normal
						// rows; the sample is added once, after the loop.
						if ("2".equals(_baseinfo.get(i).type)||"CNProofSample".equals(_baseinfo.get(i).key)) {
							continue;
						}
						// Rows with a non-empty url show an arrow and a colored value, and tapping
						// them opens the url in BrowserNewZiXuanActivity. Rows without a url are
						// plain text; both paths inflate the same list_productinfo layout.
						if (_baseinfo.get(i).url != null && !"".equals(_baseinfo.get(i).url)) {
							View vibaseurl = LayoutInflater.from(context)
									.inflate(R.layout.list_productinfo, null);
							TextView sz = (TextView) vibaseurl
									.findViewById(R.id.keys);
							TextView szd = (TextView) vibaseurl
									.findViewById(R.id.values);
							RelativeLayout clLayout = (RelativeLayout) vibaseurl
									.findViewById(R.id.clicklist);
							ImageView arrowsex = (ImageView) vibaseurl
									.findViewById(R.id.arrowsex);
							final String urls = _baseinfo.get(i).url;
							String text = _baseinfo.get(i).text;
							// String.valueOf turns a null text into the word null rather than
							// throwing, and the trailing space separates key from value.
							sz.setText(new StringBuilder(String.valueOf(_baseinfo.get(i).text))
									.append(" ").toString());
							szd.setText(_baseinfo.get(i).value);

							_baseInfoLayout.addView(vibaseurl);

							if (_baseinfo.get(i).url != null
									&& !"".equals(_baseinfo.get(i).url)) {
								arrowsex.setVisibility(View.VISIBLE);
								szd.setTextColor(context.getResources()
										.getColor(R.color.resultbar));
								clLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context,
												BrowserNewZiXuanActivity.class);
										intent.putExtra("url", urls);
										context.startActivity(intent);
									}
								});
							}
						} else {
							
							View vibaseurl = LayoutInflater.from(context)
									.inflate(R.layout.list_productinfo, null);
							TextView sz = (TextView) vibaseurl
									.findViewById(R.id.keys);
							TextView szd = (TextView) vibaseurl
									.findViewById(R.id.values);
							RelativeLayout clLayout = (RelativeLayout) vibaseurl
									.findViewById(R.id.clicklist);
							ImageView arrowsex = (ImageView) vibaseurl
									.findViewById(R.id.arrowsex);
							final String urls = _baseinfo.get(i).url;
							String text = _baseinfo.get(i).text;
							sz.setText(new StringBuilder(String.valueOf(_baseinfo.get(i).text))
									.append(" ").toString());
							szd.setText(_baseinfo.get(i).value);

							_baseInfoLayout.addView(vibaseurl);

							if (_baseinfo.get(i).url != null
									&& !"".equals(_baseinfo.get(i).url)) {
								arrowsex.setVisibility(View.VISIBLE);
								szd.setTextColor(context.getResources()
										.getColor(R.color.resultbar));
								clLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context,
												BrowserNewZiXuanActivity.class);
										intent.putExtra("url", urls);
										context.startActivity(intent);
									}
								});
							}
						}
						
					}

					// The sample row always shows the arrow, uses the line's text as its key and a
					// fixed blue HTML link label as its value; the tap target is the lurc view,
					// and the page opens with the line's text as its title.
					if (pranf != null) {
						View vibaseurl = LayoutInflater.from(context).inflate(
								R.layout.list_productinfo, null);
						TextView sz = (TextView) vibaseurl
								.findViewById(R.id.keys);
						TextView szd = (TextView) vibaseurl
								.findViewById(R.id.values);
						ImageView arrowsex = (ImageView) vibaseurl
								.findViewById(R.id.arrowsex);
						arrowsex.setVisibility(View.VISIBLE);
						final String urls = pranf.url;
						final String name=pranf.text;
						vibaseurl.findViewById(R.id.lurc).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context,
										BrowserNewZiXuanActivity.class);
								intent.putExtra("url", urls);
								 intent.putExtra("name", name);
								context.startActivity(intent);

							}
						});
						sz.setText(pranf.text);
						String pranftext = "<a><font color='#3db6fb'>详细...</font></a>";
						szd.setText(Html.fromHtml(pranftext));
						_baseInfoLayout.addView(vibaseurl);

					
					}

					_allInfoLayout.addView(view);
					// Detail sections belong to tab 0, so they are hidden while tab 1 or tab 2 is
					// active.
					views.add(view);
				} else if (o2 instanceof RateInfo) {

					// Rating block. The data comes from _acticy.get_rfInfo(), not from o2; o2 only
					// marks where in the page the block goes. nnum will hold the number of fully
					// filled stars.
					int nnum = 0;
					RateInfo _info = _acticy.get_rfInfo();
					View view = LayoutInflater.from(context).inflate(
							R.layout.list_baseinfoitem, null);
					LinearLayout _baseInfoLayout = (LinearLayout) view
							.findViewById(R.id.baseinfo);
					List<Rate> _baseinfo = _info.getData();
					View vibase = LayoutInflater.from(context).inflate(
							R.layout.list_baseinforatename, null);
					_baseInfoLayout.addView(vibase);
					LinearLayout _idtext = (LinearLayout) vibase
							.findViewById(R.id.idtext);
					final TextView _textTextView = (TextView) vibase
							.findViewById(R.id.textview);
					final ImageView _im1 = (ImageView) vibase
							.findViewById(R.id.image_1);
					final ImageView _im2 = (ImageView) vibase
							.findViewById(R.id.image_2);
					final ImageView _im3 = (ImageView) vibase
							.findViewById(R.id.image_3);
					final ImageView _im4 = (ImageView) vibase
							.findViewById(R.id.image_4);
					final ImageView _im5 = (ImageView) vibase
							.findViewById(R.id.image_5);
					// Star ImageViews in left-to-right order, so index i is the (i+1)th star.
					final ImageView _imaImageViews[] = new ImageView[5];
					_imaImageViews[0] = _im1;
					_imaImageViews[1] = _im2;
					_imaImageViews[2] = _im3;
					_imaImageViews[3] = _im4;
					_imaImageViews[4] = _im5;
					View vinobase = LayoutInflater.from(context).inflate(
							R.layout.list_baseinfonorate, null);
					_baseInfoLayout.addView(vinobase);
					Button _rate = (Button) vinobase
							.findViewById(R.id.ratebutton);
					TextView _bestComment = (TextView) vinobase
							.findViewById(R.id.pateindo);
					// Number of ratings, captured for the button listener: zero ratings sends a
					// logged-out user to login instead of the rating screen.
					final int consize = _baseinfo.size();
					if (_baseinfo != null && _baseinfo.size() > 0) {
						_bestComment.setText(_baseinfo.get(0).getCcomment());
						// Average score is totalscore1 divided by totalcnt in floating point,
						// rounded half-up to one decimal and capped at 5. For example 45 points
						// over 10 ratings gives 4.5, and 52 over 10 gives 5.2, which is capped to
						// 5.0.
						double ratio = Double.valueOf(_info.getTotalscore1())
								/ _info.getTotalcnt();
						BigDecimal scoreBig = new BigDecimal(ratio);
						double score = scoreBig.setScale(1,
								BigDecimal.ROUND_HALF_UP).doubleValue();
						if (score > 5) {
							score = 5.0;
						}
						// The rounded score and the isman flag are pushed to the activity, which
						// passes them on to RatingActivity.
						_acticy.setScore(score);
						_acticy.setIsman(true);
						_textTextView.setText(String.valueOf(score));
						Resources res2 = context.getResources();
						Bitmap bitmap = ((BitmapDrawable) res2
								.getDrawable(R.drawable.rate_info_4))
								.getBitmap();
						Bitmap bitmap2 = ((BitmapDrawable) res2
								.getDrawable(R.drawable.rate_info_1))
								.getBitmap();
						int width = bitmap.getWidth();
						// Whole stars: truncating 4.5 gives 4, so stars 0 to 3 get the filled
						// bitmap at the empty star's width and height.
						nnum = (int) score;
						int height = bitmap.getHeight();
						for (int i = 0; i < _imaImageViews.length; i++) {
							if (i < nnum) {
								ViewGroup.LayoutParams ltLayoutParams = _imaImageViews[i]
										.getLayoutParams();
								ltLayoutParams.width = width;
								ltLayoutParams.height = height;
								_imaImageViews[i].setImageBitmap(bitmap2);
								_imaImageViews[i]
										.setLayoutParams(ltLayoutParams);
							}
						}
						// partly filled star for the first decimal
						int left = (int) (score * 10) % 10;
						// Tenths digit of the score: 4.5 gives (int)45 % 10 = 5. A whole score
						// such as 5.0 gives 0, so this block never reads index 5 of the five-star
						// array.
						if (left > 0) {
							ViewGroup.LayoutParams ltLayoutParams = _imaImageViews[nnum]
									.getLayoutParams();
							// Partial star width is the full star width times left/10, rounded: a
							// 40 px star with left 5 becomes 20 px wide.
							ltLayoutParams.width = (int) Math.rint(width * left
									/ 10.0);
							ltLayoutParams.height = height;
							// Crops the left part of the filled bitmap to that width, so the
							// partial star looks filled from the left.
							Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0,
									ltLayoutParams.width,
									ltLayoutParams.height);
							_imaImageViews[nnum].setLayoutParams(ltLayoutParams);
							_imaImageViews[nnum].setImageBitmap(bitmap3);
						}
						_rate.setText(" 查看所有评价 ");
					} else {
						// Without ratings the score row is hidden, the button invites a first
						// rating and the comment line shows the no-rating text; when the product
						// came from a recommendation (istuijian) the button is hidden altogether.
						_idtext.setVisibility(View.GONE);
						_rate.setText(" 我要评价 ");
						_bestComment.setText("暂无评价");
						if (_acticy.istuijian) {
		                     _rate.setVisibility(View.GONE);
						}
					}

					_rate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Login is forced only when the user is logged out and there are no
							// ratings yet; if ratings exist, anyone can open the rating screen to
							// read them.
							if (!LoginStatus.islogin && consize <= 0) {
								Intent intent = new Intent();
								intent.putExtra("ismain", false);
								intent.setClass(_acticy, LoginActivity.class);
								context.startActivity(intent);
							} else {

								Intent intent = new Intent();
								intent.setClass(context, RatingActivity.class);
								intent.putExtra("productinfo",
										_acticy.getProductInfo());
								intent.putExtra("productid",
										_acticy.getProductInfoId());
								intent.putExtra("scores", _acticy.getScore());
								intent.putExtra("isbar", _acticy.isIsbar());
								intent.putExtra("isman", _acticy.isIsman());
								intent.putExtra("istuijian", _acticy.istuijian);
								context.startActivity(intent);

							}
						}
					});

					_allInfoLayout.addView(view);
					views.add(view);
				} else if (o2 instanceof ButtonInfos) {

					// Image-button row built from the ButtonInfos URL lists. Each listener checks
					// its own list again, so an empty list shows a short toast instead of opening
					// anything.
					View view = LayoutInflater.from(context).inflate(
							R.layout.list_nbutton, null);
					RelativeLayout _button1 = (RelativeLayout) view
							.findViewById(R.id.button1);
					RelativeLayout _button2 = (RelativeLayout) view
							.findViewById(R.id.button2);
					RelativeLayout _button3 = (RelativeLayout) view
							.findViewById(R.id.button3);
					final ButtonInfos ins = (ButtonInfos) o2;
					if (ins.chineseurl.isEmpty()) {
						_button1.setVisibility(View.GONE);
					}
					_button1.setVisibility(View.GONE);
					if (ins.inurl.isEmpty()) {
						_button2.setVisibility(View.GONE);
					}
					if (ins.otherFile.isEmpty()) {
						_button3.setVisibility(View.GONE);
					}

					_button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!ins.chineseurl.isEmpty()) {
								String url = ins.chineseurl.get(0);
								// URLs containing getSingleOfImage after the first character open
								// in the in-app browser as one page; a match at index 0 or no
								// match goes to the image gallery instead.
								if (url.indexOf("getSingleOfImage") > 0) {
									Intent intent = new Intent();
									intent.setClass(context, BrowserNewZiXuanActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("name", "中文标签");
									context.startActivity(intent);
								} else {
									startImagePagerActivity(ins.chineseurl,
											_acticy);
								}
							} else {

								Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT)
										.show();
							}
						}

					});

					_button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!ins.inurl.isEmpty()) {

								startImagePagerActivity(ins.inurl, _acticy);
							} else {

								Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});

					_button3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!ins.otherFile.isEmpty()) {

								startImagePagerActivity(ins.otherFile, _acticy);
							} else {

								Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});

					// IDType 1 hides the first two buttons; the later calls hide the second and
					// third buttons in every case.
					if (_acticy.getProductInfo().IDType == 1) {
						_button1.setVisibility(View.GONE);
						_button2.setVisibility(View.GONE);
					}
					_button2.setVisibility(View.GONE);
					_button3.setVisibility(View.GONE);
					_allInfoLayout.addView(view);
					views.add(view);
				} else if (o2 instanceof GraphicIntro) {

					// Graphic-intro tab content. The WebView becomes _webview1 in every case, but
					// a page is loaded only for mode 1 with isdirect 0 (remote URL) or any other
					// mode (inline HTML); mode 1 with isdirect 1 leaves it empty because that tab
					// opens the countdown dialog instead.
					View browserView = LayoutInflater.from(context).inflate(
							R.layout.list_browser, null);
					WebView ld = (WebView) browserView
							.findViewById(R.id.webViewid);
					_webview1 = ld;
					if (((GraphicIntro) o2).mode == 1) {
						if (((GraphicIntro) o2).isdirect == 0) {
							final ProgressBar _proger = (ProgressBar) browserView
									.findViewById(R.id.progress);
							// Extra request headers for the initial load: CA-Token carries the
							// login token when it is not empty. Links followed later inside the
							// WebView are loaded without these headers.
							HashMap<String, String> sd = new HashMap<String, String>();
							if (!"".equals(LoginStatus.token)) {
								sd.put("CA-Token", LoginStatus.token);
							}
							WebSettings webSettings = ld.getSettings();
							// JavaScript and DOM storage are on for the remote page, which is
							// shown with wide viewport and overview mode, and with pinch zoom but
							// no on-screen zoom buttons.
							webSettings.setJavaScriptEnabled(true);
							webSettings.setDomStorageEnabled(true);
							webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
							webSettings.setUseWideViewPort(true);
							webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webSettings.setDisplayZoomControls(false);
							webSettings.setAllowFileAccess(true);
							webSettings.setBuiltInZoomControls(true);
							webSettings.setSupportZoom(true);
							webSettings.setLoadWithOverviewMode(true);
							// default zoom by screen density
							DisplayMetrics metrics = new DisplayMetrics();
							_acticy.getWindowManager().getDefaultDisplay()
									.getMetrics(metrics);
							// Default zoom chosen by screen density: 120 dpi gives CLOSE, 160
							// gives MEDIUM, 213, 240 and 320 give FAR, and any other density such
							// as 480 falls back to MEDIUM.
							int mDensity = metrics.densityDpi;
							Log.d("ListViewAdapter", "densityDpi = " + mDensity);
							if (mDensity == 240) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else if (mDensity == 160) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							} else if (mDensity == 120) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
							} else if (mDensity == 320) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else if (mDensity == 213) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							}
							// Above 240 dpi, for example 320 or 480, the default font size is
							// raised to 40.
							if (mDensity > 240) {
								webSettings.setDefaultFontSize(40);
							}
							webSettings.setTextSize(WebSettings.TextSize.NORMAL);
							// This later call replaces the SINGLE_COLUMN setting made above, so
							// NARROW_COLUMNS is the algorithm in effect.
							webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
							ld.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageStarted(WebView view,
										String url, Bitmap favicon) {
									// The spinner is shown when a page starts and hidden when it
									// finishes, including pages reached by following links.
									_proger.setVisibility(View.VISIBLE);
								}

								@Override
								public void onPageFinished(WebView view,
										String url) {
									_proger.setVisibility(View.GONE);
								}

								@Override
								public void onLoadResource(WebView view,
										String url) {
									super.onLoadResource(view, url);
								}

								@Override
								public void onReceivedError(WebView view,
										int errorCode, String description,
										String failingUrl) {
								}

								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									// Every link is loaded inside this same WebView, and returning
									// true stops the system from handing it to an outside browser.
									view.loadUrl(url);
									return true;
								}

								@Override
								public void onReceivedSslError(WebView view,
										SslErrorHandler handler, SslError error) {
									// On any certificate error the load is cancelled, so the page
									// does not appear.
									handler.cancel();
								}
							});
							ld.loadUrl(((GraphicIntro) o2).resource, sd);
						}
					} else {
						WebSettings webSettings = ld.getSettings();
						webSettings.setJavaScriptEnabled(true);
						DisplayMetrics metrics = new DisplayMetrics();
						_acticy.getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						int mDensity = metrics.densityDpi;
						Log.d("ListViewAdapter", "densityDpi = " + mDensity);
						if (mDensity == 240) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else if (mDensity == 160) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
						} else if (mDensity == 120) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
						} else if (mDensity == 320) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else if (mDensity == 213) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
						}
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						ld.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageStarted(WebView view, String url,
									Bitmap favicon) {
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								// fit images to the page width
								view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
							}

							@Override
							public void onLoadResource(WebView view, String url) {
								super.onLoadResource(view, url);
							}

							@Override
							public void onReceivedError(WebView view,
									int errorCode, String description,
									String failingUrl) {
							}

							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}

							@Override
							public void onReceivedSslError(WebView view,
									SslErrorHandler handler, SslError error) {
							}
						});
						// Inline mode prefers ImageTextInfo.content and falls back to the intro's
						// own content; a null base URL means relative links in the HTML have
						// nothing to resolve against.
						if (_acticy.getProductInfo().ImageTextInfo.content != null
								&& !"".equals(_acticy.getProductInfo().ImageTextInfo.content)) {
							ld.loadDataWithBaseURL(null,
									_acticy.getProductInfo().ImageTextInfo.content,
									"text/html", "utf-8", null);
						} else {
							ld.loadDataWithBaseURL(null,
									((GraphicIntro) o2).content, "text/html",
									"utf-8", null);
						}
					}
					// Stored as view1 and added hidden; it appears only when tab 1 is selected.
					view1 = browserView;
					browserView.setVisibility(View.GONE);
					_allInfoLayout.addView(browserView);
				} else if (o2 instanceof VendorIntro) {

					// Vendor-intro tab content, the counterpart of the graphic intro: _webview2,
					// remote or inline page, then recommended products and a trailing list_ver
					// view, all of it hidden until tab 2 is selected.
					View browserView = LayoutInflater.from(context).inflate(
							R.layout.list_browser, null);
					WebView ld = (WebView) browserView
							.findViewById(R.id.webViewid);
					_webview2 = ld;
					final ProgressBar _proger = (ProgressBar) browserView
							.findViewById(R.id.progress);
					if (((VendorIntro) o2).mode == 1) {
						if (((VendorIntro) o2).isdirect == 0) {
							HashMap<String, String> sd = new HashMap<String, String>();
							if (!"".equals(LoginStatus.token)) {
								sd.put("CA-Token", LoginStatus.token);
							}
							ld.getSettings().setJavaScriptEnabled(true);
							ld.getSettings().setRenderPriority(
									WebSettings.RenderPriority.HIGH);
							// The remote vendor page is always fetched fresh (LOAD_NO_CACHE) and
							// rendered at high priority; unlike the graphic page, it gets no DOM
							// storage and no larger font.
							ld.getSettings().setCacheMode(
									WebSettings.LOAD_NO_CACHE);
							WebSettings webSettings = ld.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setJavaScriptEnabled(true);
							webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
							webSettings.setUseWideViewPort(true);
							webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webSettings.setDisplayZoomControls(false);
							webSettings.setAllowFileAccess(true);
							webSettings.setBuiltInZoomControls(true);
							webSettings.setSupportZoom(true);
							webSettings.setLoadWithOverviewMode(true);
							DisplayMetrics metrics = new DisplayMetrics();
							_acticy.getWindowManager().getDefaultDisplay()
									.getMetrics(metrics);
							int mDensity = metrics.densityDpi;
							Log.d("ListViewAdapter", "densityDpi = " + mDensity);
							if (mDensity == 240) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else if (mDensity == 160) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							} else if (mDensity == 120) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
							} else if (mDensity == 320) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else if (mDensity == 213) {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else {
								webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							}
							webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
							ld.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageStarted(WebView view,
										String url, Bitmap favicon) {
									_proger.setVisibility(View.VISIBLE);
								}

								@Override
								public void onPageFinished(WebView view,
										String url) {
									_proger.setVisibility(View.GONE);
								}

								@Override
								public void onLoadResource(WebView view,
										String url) {
									super.onLoadResource(view, url);
								}

								@Override
								public void onReceivedError(WebView view,
										int errorCode, String description,
										String failingUrl) {
								}

								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									view.loadUrl(url);
									return true;
								}

								@Override
								public void onReceivedSslError(WebView view,
										SslErrorHandler handler, SslError error) {
									handler.cancel();
								}
							});
							ld.loadUrl(((VendorIntro) o2).resource, sd);
						}
					} else {
						WebSettings webSettings = ld.getSettings();
						webSettings.setJavaScriptEnabled(true);
						DisplayMetrics metrics = new DisplayMetrics();
						_acticy.getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						int mDensity = metrics.densityDpi;
						Log.d("ListViewAdapter", "densityDpi = " + mDensity);
						if (mDensity == 240) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else if (mDensity == 160) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
						} else if (mDensity == 120) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
						} else if (mDensity == 320) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else if (mDensity == 213) {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						} else {
							webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
						}
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						ld.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageStarted(WebView view, String url,
									Bitmap favicon) {
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
							}

							@Override
							public void onLoadResource(WebView view, String url) {
								super.onLoadResource(view, url);
							}

							@Override
							public void onReceivedError(WebView view,
									int errorCode, String description,
									String failingUrl) {
							}

							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}

							@Override
							public void onReceivedSslError(WebView view,
									SslErrorHandler handler, SslError error) {
							}
						});
						// Inline mode uses only the vendor intro's own content, with no
						// ImageTextInfo fallback.
						ld.loadDataWithBaseURL(null, ((VendorIntro) o2).content,
								"text/html", "utf-8", null);
					}
					view2 = browserView;
					browserView.setVisibility(View.GONE);
					_allInfoLayout.addView(browserView);
					// Recommended products are added only when the list is non-empty; the trailing
					// list_ver view further down is added for every VendorIntro either way.
					ArrayList<Relprod> relprods = ((VendorIntro) o2).relprods;
					if (relprods.size() > 0) {
						View vibase = LayoutInflater.from(context).inflate(
								R.layout.list_hotpname, null);
						_allInfoLayout.addView(vibase);
						vibase.setVisibility(View.GONE);
						tuijianviews.add(vibase);
						TextView tcer = (TextView) vibase
								.findViewById(R.id.baseinfoname);
						tcer.setText("推荐商品");
						// two recommended products per row
						int rep2;
						// Number of two-product rows, rounded up: 5 products give 5/2 + 1 = 3
						// rows, holding pairs (0,1), (2,3) and (4, none).
						if (relprods.size() % 2 == 0) {
							rep2 = relprods.size() / 2;
						} else {
							rep2 = relprods.size() / 2 + 1;
						}
						for (int i = 0; i < rep2; i++) {
							// Left slot holds the even index; a null entry leaves it without a
							// name, image or click handler.
							final Relprod rl = relprods.get(i * 2);
							View _image = LayoutInflater.from(context).inflate(
									R.layout.list_image, null);
							_image.setVisibility(View.GONE);
							RelativeLayout button13 = (RelativeLayout) _image
									.findViewById(R.id.button13);
							RelativeLayout button14 = (RelativeLayout) _image
									.findViewById(R.id.button14);
							final ImageView image12 = (ImageView) _image
									.findViewById(R.id.image12);
							final ImageView image13 = (ImageView) _image
									.findViewById(R.id.image13);
							TextView textView12 = (TextView) _image
									.findViewById(R.id.teidcc12);
							TextView textView13 = (TextView) _image
									.findViewById(R.id.teidcc13);
							if (rl != null) {
								textView12.setText(rl.name);
								// Target width read from the layout params at build time; the
								// scaling in the load callback depends on it.
								final float widthlay = image12.getLayoutParams().width;
								imageLoader.displayImage(
										getSmallImageUrl(rl.image), image12,
										options, new SimpleImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												int width = loadedImage.getWidth();
												int height = loadedImage.getHeight();
												// Scales by the larger of target/width and
												// target/height, so the shorter side meets the
												// target. Example: target 200 and a 400x100 image
												// give 0.5 and 2.0; 2.0 wins and the bitmap becomes
												// 800x200.
												float sl = widthlay / width;
												float sl2 = widthlay / height;
												float slmax;
												if (sl > sl2) {
													slmax = sl;
												} else {
													slmax = sl2;
												}
												Matrix matrix = new Matrix();
												matrix.postScale(slmax, slmax);
												Bitmap resizeBmp = Bitmap.createBitmap(
														loadedImage, 0, 0,
														loadedImage.getWidth(),
														loadedImage.getHeight(),
														matrix, true);
												image12.setImageBitmap(resizeBmp);
											}
										});
								button13.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Tapping a product fetches its data on a new ActThread,
										// which opens a new result screen when the reply parses.
										new ActThread(rl.url).start();
									}
								});
							}
							// Right slot holds the odd index; it is made INVISIBLE rather than
							// GONE when the index is past the end or the entry is null, so the
							// left item keeps its half-width place.
							if (i * 2 + 1 < relprods.size()) {
								final Relprod rl2 = relprods.get(i * 2 + 1);
								if (rl2 != null) {
									textView13.setText(rl2.name);
									final float widthlay = image13.getLayoutParams().width;
									imageLoader.displayImage(
											getSmallImageUrl(rl2.image), image13,
											options, new SimpleImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String imageUri, View view) {
												}

												@Override
												public void onLoadingFailed(
														String imageUri, View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri, View view,
														Bitmap loadedImage) {
													int width = loadedImage.getWidth();
													int height = loadedImage.getHeight();
													float sl = widthlay / width;
													float sl2 = widthlay / height;
													float slmax;
													if (sl > sl2) {
														slmax = sl;
													} else {
														slmax = sl2;
													}
													Matrix matrix = new Matrix();
													matrix.postScale(slmax, slmax);
													Bitmap resizeBmp = Bitmap.createBitmap(
															loadedImage, 0, 0,
															loadedImage.getWidth(),
															loadedImage.getHeight(),
															matrix, true);
													image13.setImageBitmap(resizeBmp);
												}
											});
									button14.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											new ActThread(rl2.url).start();
										}
									});
								} else {
									button14.setVisibility(View.INVISIBLE);
								}
							} else {
								button14.setVisibility(View.INVISIBLE);
							}
							_allInfoLayout.addView(_image);
							tuijianviews.add(_image);
						}
					}
					// Added to the tab-2 group, so it appears only with the vendor intro.
					View verView = LayoutInflater.from(context).inflate(
							R.layout.list_ver, null);
					verView.setVisibility(View.GONE);
					_allInfoLayout.addView(verView);
					tuijianviews.add(verView);
				} else if (o2 instanceof Total) {
					// Totals row for tab 0; the isbar variant uses the list_totalbar layout
					// instead.
					if (!_acticy.isbar) {
						View view = LayoutInflater.from(context).inflate(
								R.layout.list_total, null);
						_allInfoLayout.addView(view);

						views.add(view);
					}else {
						View view = LayoutInflater.from(context).inflate(
								R.layout.list_totalbar, null);
						_allInfoLayout.addView(view);

						views.add(view);
					}
				} else if (o2 instanceof SaleInfo) {
					// A sale entry with a link becomes a tappable platform row; without a link
					// only the price row is shown.
					if (((SaleInfo) o2).url != null
							&& !"".equals(((SaleInfo) o2).url)) {
						View view = LayoutInflater.from(context).inflate(
								R.layout.list_sellinfo, null);
						TextView info = (TextView) view.findViewById(R.id.sale);
						TextView sallprice = (TextView) view
								.findViewById(R.id.saleprice);
						RelativeLayout rleLayout = (RelativeLayout) view
								.findViewById(R.id.salebutton);
						final String url1 = ((SaleInfo) o2).url;
						final String title = ((SaleInfo) o2).platform;
						rleLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("url", url1);

								intent.putExtra("name", title);
								intent.putExtra("isbarcode",
										_acticy.isIsbar());
								intent.putExtra("productInfoId",
										_acticy.getProductInfoId());
								intent.putExtra("productInfo",
										_acticy.getProductInfo());
								intent.putExtra("isrecord", _acticy.isrecord);
								intent.putExtra("scan", _acticy.isscan);
								intent.putExtra("isnotice", _acticy.isnotice);

								// Opens BrowserInsActivity with the current product's data and
								// flags, then finishes this result screen, so going back does not
								// return to it.
								intent.setClass(_acticy,
										BrowserInsActivity.class);
								_acticy.startActivity(intent);
								_acticy.finish();
							}
						});

						info.setText("这件产品在" + ((SaleInfo) o2).platform
								+ "上有售卖");
						// An empty price hides the price text; a null price fails this test and is
						// still shown with the currency sign.
						if (!"".equals(((SaleInfo) o2).price)) {
							sallprice.setText("¥" + ((SaleInfo) o2).price);
						} else {
							sallprice.setVisibility(View.GONE);
						}

						// Platform icon is optional: platforms missing from the map keep plain
						// text.
						Integer iconId = Country.platforms
								.get(((SaleInfo) o2).platform);
						if (iconId != null) {
							Drawable drawable = _acticy.getResources()
									.getDrawable(iconId);
							// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							info.setCompoundDrawables(drawable, null, null,
									null);
						}
						_allInfoLayout.addView(view);
						views.add(view);
					} else {
						View priceView = LayoutInflater.from(context).inflate(
								R.layout.list_priceinfo, null);
						TextView info = (TextView) priceView
								.findViewById(R.id.saleprice);
						info.setText("¥" + ((SaleInfo) o2).price);
						_allInfoLayout.addView(priceView);
						views.add(priceView);
					}
				} else if (o2 instanceof ActivityInfo) {

					// Merchant activity row; tapping opens its url in BrowserInsActivity with the
					// fixed activity title and finishes this screen, just like the sale row.
					View view = LayoutInflater.from(context).inflate(
							R.layout.list_actiinfo, null);
					TextView info = (TextView) view.findViewById(R.id.actisale);
					RelativeLayout rleLayout = (RelativeLayout) view
							.findViewById(R.id.actibutton);
					final String url1 = ((ActivityInfo) o2).url;
					final String title = ((ActivityInfo) o2).activitydetail;
					rleLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("url", url1);

							intent.putExtra("name", "商家活动");
							intent.putExtra("isbarcode", _acticy.isIsbar());
							intent.putExtra("productInfoId",
									_acticy.getProductInfoId());
							intent.putExtra("productInfo",
									_acticy.getProductInfo());
							intent.putExtra("isrecord", _acticy.isrecord);
							intent.putExtra("scan", _acticy.isscan);
							intent.putExtra("isnotice", _acticy.isnotice);
							intent.setClass(_acticy, BrowserInsActivity.class);
							_acticy.startActivity(intent);
							_acticy.finish();

						}
					});
					info.setText(title);
					_allInfoLayout.addView(view);
					views.add(view);
				}
			}

		} else {
			// Non-ReustInfo items are not drawn by this adapter; the recycled view, which may be
			// null, is returned as it is.
			return convertView;
		}
		return currentView;
	}

	/**
	 * Prompts for a verification code in an AlertDialog and, for a non-empty code, starts the
	 * activity's SecondVerifyThread with the product id and the code; results come back through
	 * verifyHandler.
	 */
	private void inputTitleDialog() {

		final EditText edit = new EditText(context);

		edit.setFocusable(true);

		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down only hides the soft keyboard and consumes the event; the code
				// is sent only through the confirm button.
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.second_verify).setMessage(
				R.string.second_verify_guide);
		builder.setView(edit);

		builder.setPositiveButton(context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String inputCode = edit.getText().toString();
						// For empty input, Dialog's private mShowing field is set to true by
						// reflection and the method returns without starting verification;
						// reflection failures are only printed.
						if (inputCode == null || inputCode.length() == 0) {
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							// The thread is stored on the activity before it is started, so the
							// activity holds the running instance.
							_acticy.thread = new SecondVerifyThread(
									_acticy.verifyHandler, _acticy
											.getProductInfoId(), inputCode);
							// Handler() binds to the thread that runs this click, the UI thread.
							// About 100 ms later the progress dialog is shown and then the thread
							// starts.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									_acticy.showProgressDialog();
									_acticy.thread.start();
								}
							}, 100);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		// The cleared flags let the dialog's EditText take focus and the input method, and
		// SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the dialog shows.
		AlertDialog dialog = builder.create();
		// 设置对话框属性
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}

	/**
	 * Appends to the backing list without notifying the ListView; the caller has to refresh it.
	 */
	public void addList(Object obj) {
		list.add(obj);
	}

	/**
	 * Builds the thumbnail URL for a recommended product. Paths starting with / get the app server
	 * host in front, and the requested size is 88 x 94 dp in pixels, added with ? or with & when a
	 * query already exists. Example: /p/a.jpg becomes host/p/a.jpg?w=…&h=…, while x?id=1 gets
	 * &w=….
	 */
	private String getSmallImageUrl(String rawUrl) {
		StringBuffer sb = new StringBuffer();
		// rawUrl must not be null: startsWith would throw a NullPointerException.
		if (rawUrl.startsWith("/")) {
			sb.append("http://appserver.example");
		}
		sb.append(rawUrl);
		if (rawUrl.contains("?")) {
			sb.append("&w=");
		} else {
			sb.append("?w=");
		}
		// dip2px converts to device pixels, so the size requested from the server grows with
		// screen density.
		sb.append(DensityUtil.dip2px(context, 88f));
		sb.append("&h=");
		sb.append(DensityUtil.dip2px(context, 94f));
		return sb.toString();
	}

	private void startImagePagerActivity(ArrayList<String> list, Activity acti) {
		if (!list.isEmpty()) {
			// Turns the URLs into an array and opens the gallery at the first image; empty lists
			// are skipped by the check above, so the gallery never opens with nothing to show.
			String[] imageUrls = list.toArray(new String[1]);
			ImageGalleryActivity.startActivity(acti, imageUrls, 0);
		}
	}

	public int getHeight() {
		// Measured height of the last product header; it throws NullPointerException if no
		// ProductInfo has been rendered yet, and it returns 0 before the first layout pass.
		return mainView.getHeight();
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** 设置已点击后的选择条变化 **/
	public void hanview(RadioButton rd) {

		// Called after a redirect tap: unchecks the tapped tab and re-checks the one recorded in
		// seltButton, so the bar matches the content still on screen.
		rd.setChecked(false);
		seltButton.setChecked(true);
	}

	/** 选择条变化 **/
	public void checkView(RadioButton rd) {

		// Records the tab whose content is now shown, which hanview restores later.
		seltButton = rd;
	}

	/**
	 * Background request for a recommended product: a GET on url, a JSONP-style reply unwrapped
	 * and parsed into a ProductInfo, and a new ResultActivity started with it marked as a
	 * recommendation.
	 */
	class ActThread extends Thread {
		private String url = "";

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public ActThread(String url) {
			this.url = url;
		}

		public void run() {
			HttpClientExample htc = new HttpClientExample();
			try {
				// The 30000 passed here is the request timeout used by HttpClientExample.
				HttpResponse response = htc
						.getGetMethod(this.url, 30000);

				// Only status 200 is read; any other status posts an error text and message 4 to
				// the activity's verifyHandler.
				if (response.getStatusLine().getStatusCode() == 200) {

					String result = EntityUtils.toString(response.getEntity());

					int pot = result.indexOf("callback");

					// JSON starts 9 characters after callback, which skips the word and its
					// opening parenthesis, and the last character is dropped. For
					// callback({"a":1}), pot is 0 and substring(9, length-1) yields {"a":1}. A 200
					// reply without callback does nothing.
					if (pot >= 0) {

						// strip the "callback(" prefix and the closing parenthesis
						String josString = result.substring(pot + 9,
								result.length() - 1);
						StringBuilder error = new StringBuilder();
						// Parse problems go into the error buffer, which is not checked, so the
						// result screen starts with whatever parseJSON returned.
						ProductInfo productInfo = ProductJosnUtil.parseJSON(
								josString, error);
						Intent intent = new Intent();
						intent.setClass(context, ResultActivity.class);
						// productInfoId 0 and istuijian true mark the new screen as a
						// recommendation rather than a scan, which hides the rate button when
						// there are no ratings.
						intent.putExtra("productInfoId", 0);
						intent.putExtra("productInfo", productInfo);
						intent.putExtra("isbarcode", false);
						intent.putExtra("istuijian", true);
						context.startActivity(intent);
						return;
					}

				} else {
					_acticy.setSdsString("获取商品信息异常,请稍候在试!");
					_acticy.verifyHandler.sendEmptyMessage(4);
					return;
				}
			} catch (IOException e) {
				// Network failures are reported through the same text and message 4 as a bad
				// status.
				_acticy.setSdsString("获取商品信息异常,请稍候在试!");
				_acticy.verifyHandler.sendEmptyMessage(4);
				return;
			} catch (HttpException e) {
				_acticy.setSdsString("获取商品信息异常,请稍候在试!");
				_acticy.verifyHandler.sendEmptyMessage(4);
				return;
			}

		}
	}
}

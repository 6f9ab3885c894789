/*
 * Checks where taps on a product result page lead: recommended products, the badge, sale and
 * activity rows, linked info rows and header pictures, and the web screens they open. Pages come
 * from ResultPageTest.open and resultIntent. Each navigation is read with started, which waits for
 * the next Intent because the page may start it only after a background step. The web tests check
 * that the CA-Token header goes with a page on the app's URL but not with a linked page on another
 * host, and that both sharing and copying use a link ending in &share=1.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.waitFor;
import static com.garrofen.acscan.activity.ResultPageTest.open;
import static com.garrofen.acscan.activity.ResultPageTest.resultIntent;
import static com.garrofen.acscan.activity.ResultPageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.view.PullToZoomListView;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultLinksTest {

	@Before
	public void setUp() throws Exception {
		// Called only so the test server is running; ShadowDialog.reset then clears the latest
		// dialog so a wait on a dialog sees only this test's.
		AppTestSupport.server();
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
		ShadowDialog.reset();
	}

	private static Intent started(final ResultActivity page) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// Polls until the page starts a screen. getNextStartedActivity removes the Intent from the
		// queue, so each start is returned once.
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The view with this id that reacts to a tap. */
	private static View clickable(View root, int id) {
		// Depth-first search that returns the first view with this id that has a click listener,
		// or null. Several views can carry the same id, and only one of them reacts to a tap.
		if (root.getId() == id && root.hasOnClickListeners()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = clickable(((android.view.ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void recommendedProductOpensItsOwnResultPage() throws Exception {
		ResultActivity page = open(resultIntent("AC0001000000000001", false));
		// The button13 row starts another result page with istuijian set and the recommended
		// product; open(next) checks that this page builds.
		row(page, R.id.button13).performClick();
		Intent next = started(page);
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("istuijian", false));
		assertEquals("有机米粉 250g", ((ProductInfo) next.getSerializableExtra("productInfo")).getProductname());
		open(next);
	}

	@Test
	public void badgeSaleAndActivityRowsOpenThePageThatLeadsBack() throws Exception {
		// One Intent serves all three rounds, because every link below finishes the page it was
		// tapped on. Link 0 is the header's badge image.
		Intent intent = resultIntent("AC0001000000000001", false);
		View[] links = new View[3];
		ResultActivity page = open(intent);
		links[0] = ((PullToZoomListView) page.findViewById(R.id.product)).getHeaderView().getAcImage();
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				// Rounds 1 and 2 need a new page because the previous one finished; they tap the
				// salebutton and the actibutton row.
				page = open(intent);
				links[i] = row(page, i == 1 ? R.id.salebutton : R.id.actibutton);
			}
			// Each link starts BrowserInsActivity and finishes the result page. The browser's back
			// button starts ResultActivity again with the same productInfoId, and open(back)
			// checks that page builds.
			links[i].performClick();
			Intent browser = started(page);
			assertEquals(BrowserInsActivity.class.getName(), browser.getComponent().getClassName());
			assertTrue(page.isFinishing());
			BrowserInsActivity web = Robolectric.buildActivity(BrowserInsActivity.class, browser).setup().get();
			web.findViewById(R.id.back).performClick();
			Intent back = shadowOf(web).getNextStartedActivity();
			assertEquals(ResultActivity.class.getName(), back.getComponent().getClassName());
			assertEquals("AC0001000000000001", back.getStringExtra("productInfoId"));
			open(back);
		}
	}

	@Test
	public void directLinkTabAndLinkedInfoRowsOpenTheWebPage() throws Exception {
		ResultActivity wine = open(resultIntent("AC0002000000000002", false));
		// For this product, the button2 row shows a dialog before the web screen starts; the link
		// carries a name and a url for info id 2.
		row(wine, R.id.button2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Intent link = started(wine);
		assertEquals(BrowserNewZiXuanActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("酒庄介绍", link.getStringExtra("name"));
		assertTrue(link.getStringExtra("url").endsWith("/get_info.action?id=2"));

		ResultActivity milk = open(resultIntent("AC0001000000000001", false));
		// The lurc id occurs more than once in the view tree, so the view that reacts is searched
		// from the root.
		clickable(row(milk, R.id.lurc).getRootView(), R.id.lurc).performClick();
		link = started(milk);
		assertEquals(BrowserNewZiXuanActivity.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("url").endsWith("/get_info.action?id=1"));
	}

	@Test
	public void webPageSendsTheLoginTokenToTheAppServerOnlyAndNotToAnotherHostItLinksTo() throws Exception {
		// After login, a page on Constants.URL is loaded with a CA-Token header.
		AccountTest.login("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserNewZiXuanActivity.class)
				.putExtra("url", com.garrofen.acscan.util.Constants.URL + "/get_info.action?id=1").putExtra("name", "消息");
		BrowserNewZiXuanActivity web = Robolectric.buildActivity(BrowserNewZiXuanActivity.class, intent).setup().get();
		android.webkit.WebView view = org.robolectric.util.ReflectionHelpers.getField(web, "_web");
		assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("CA-Token"));
		// A link to another host is not loaded in place. The web client starts a new web screen,
		// which loads that URL without the header.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example.com/item?id=1");
		BrowserNewZiXuanActivity linked = AppTestSupport.open(shadowOf(web).getNextStartedActivity());
		android.webkit.WebView other = org.robolectric.util.ReflectionHelpers.getField(linked, "_web");
		assertEquals("http://shop.example.com/item?id=1", shadowOf(other).getLastLoadedUrl());
		assertTrue(!shadowOf(other).getLastAdditionalHttpHeaders().containsKey("CA-Token"));
	}

	@Test
	public void webPageSharesAndCopiesItsLink() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserNewZiXuanActivity.class)
				.putExtra("url", "http://127.0.0.1/get_info.action?id=1").putExtra("name", "消息");
		BrowserNewZiXuanActivity web = Robolectric.buildActivity(BrowserNewZiXuanActivity.class, intent).setup().get();
		assertEquals("消息", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// datepick shows the share bar, and lshare1 shares a url ending in &share=1.
		web.findViewById(R.id.datepick).performClick();
		assertEquals(View.VISIBLE, web.findViewById(R.id.sharelay).getVisibility());
		web.findViewById(R.id.lshare1).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShareAction.lastShared.url.endsWith("&share=1"));
		// lshare6 puts the same url on the clipboard.
		web.findViewById(R.id.lshare6).performClick();
		ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("&share=1"));
	}

	@Test
	public void textScreenShowsTheTextItIsGiven() {
		// The url extra holds plain text, which the webkit TextView shows as given.
		TextViewActivity text = Robolectric.buildActivity(TextViewActivity.class,
				new Intent().putExtra("url", "使用说明的正文")).setup().get();
		assertEquals("使用说明的正文", ((TextView) text.findViewById(R.id.webkit)).getText().toString());
	}

	@Test
	public void headerPicturesOpenTheGalleryThatFetchesTheImageList() throws Exception {
		ResultActivity page = open(resultIntent("AC0001000000000001", false));
		com.garrofen.acscan.view.SlideShowViewPull header = ((PullToZoomListView) page.findViewById(R.id.product)).getHeaderView();
		// Waits until the header has fetched two image urls before tapping the first picture.
		waitFor(() -> header.getImageUrls() != null && header.getImageUrls().length == 2);
		header.getmImageCycleViewListener().onImageClick("", 0, header);
		Intent gallery = started(page);
		assertEquals(ImageGalleryBgActivity.class.getName(), gallery.getComponent().getClassName());
		com.garrofen.acscan.util.UrlManager.put(gallery.getStringExtra("url"), null);
		final ImageGalleryBgActivity bg = Robolectric.buildActivity(ImageGalleryBgActivity.class, gallery).setup().get();
		// The gallery screen fetches the image list itself and shows two pages.
		waitFor(() -> ((android.support.v4.view.ViewPager) bg.findViewById(R.id.gallery)).getAdapter() != null
				&& ((android.support.v4.view.ViewPager) bg.findViewById(R.id.gallery)).getAdapter().getCount() == 2);

		// ImageGalleryActivity given pics directly shows three pages and opens at the cur index,
		// 1.
		ImageGalleryActivity pics = Robolectric.buildActivity(ImageGalleryActivity.class, new Intent()
				.putExtra("pics", new String[] { "http://127.0.0.1/image?a", "http://127.0.0.1/image?b", "http://127.0.0.1/image?c" })
				.putExtra("cur", 1)).setup().get();
		android.support.v4.view.ViewPager pager = pics.findViewById(R.id.gallery);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}

/*
 * Drives the product result screen under Robolectric and reaches it the way the scanner does.
 * resultIntent runs the verify screen for a code and captures the intent it starts. open and
 * controller build the result activity from that intent and lay it out at 480 by 800, and texts,
 * collect and row read back what the list's rows show. The tests cover the product sections,
 * expiry days and a newly stored date, the expired alert, likes kept across a reopen, login-gated
 * ratings with their average and paging, and the coating code check. SupervisorTest and
 * ReminderTest also open result pages through these static helpers.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.util.AndroidsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
		// Clearing recorded dialogs makes getLatestDialog return only dialogs opened in the
		// current test; the expired-alert test reads it right after opening the page, so a dialog
		// left over from an earlier test would break it.
		ShadowDialog.reset();
	}

	/** The result page of a code, as the scanner's verify screen opens it. */
	public static Intent resultIntent(String code, boolean barcode) throws Exception {
		// isBarcode is true for the 13-digit code and false for the AC codes in these tests; isNFC
		// is always false here because the code comes from the camera path.
		Intent verify = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)
				.putExtra("productInfoId", code).putExtra("isNFC", false).putExtra("isBarcode", barcode);
		ActivityController<VerifyActivity> c = Robolectric.buildActivity(VerifyActivity.class, verify).setup();
		// Window focus is reported by hand, because building the activity does not deliver it, and
		// the wait below depends on the verify screen going on to start the next screen.
		c.get().onWindowFocusChanged(true);
		final VerifyActivity v = c.get();
		// A one-element array lets the lambda store the intent, since a lambda can only capture
		// effectively final locals; waitFor polls until the verify screen has started an activity
		// and keeps that intent.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(v).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the page and draws its first frame, as the device does before any answer arrives. */
	public static ResultActivity open(Intent intent) {
		// open discards the controller, so tests that must pause and resume the page (the ratings
		// test) call controller instead.
		return controller(intent).get();
	}

	static ActivityController<ResultActivity> controller(Intent intent) {
		// Only create and start run at first, so the content view can be measured and laid out
		// before resume and idle let queued answers reach the page.
		ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, intent).create().start();
		// Child 0 of android.R.id.content is the inflated page layout; giving it an exact 480 by
		// 800 size and layout means the views have real bounds when the later lifecycle steps run.
		View decor = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// postCreate, resume and visible then finish the lifecycle in the order the platform uses.
		c.postCreate(null).resume().visible();
		// Idling runs only what is already queued on the main looper; answers still arriving from
		// background work come later, which is why the tests keep using waitFor.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Every text of the page's rows, each row laid out as the list would. */
	static List<String> texts(ResultActivity page) {
		// Each row comes from getView with a null convertView, so a fresh row is inflated whatever
		// the ListView currently shows on screen.
		List<String> out = new ArrayList<String>();
		ListView list = page.findViewById(R.id.product);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Only visible TextViews count, and Buttons and EditTexts count too because they extend
		// TextView; a parent's visibility is not checked, so a visible TextView inside a GONE
		// group is still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		// Depth-first walk, so texts come out in child order within each row.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void pageShowsTheProductWithItsSections() throws Exception {
		ResultActivity page = open(resultIntent("AC0001000000000001", false));
		List<String> texts = texts(page);
		// Passing the list as the message prints every collected text when the first assertion
		// fails.
		assertTrue(texts.toString(), texts.contains("金装婴儿配方奶粉 900g"));
		assertTrue(texts.contains("新西兰"));
		assertTrue(texts.contains("跨境商品"));
		// Only the prefix is matched because the rest of that line differs from one query to the
		// next.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("该码已被查询")));
		assertTrue(texts.contains("基本信息"));
		assertTrue(texts.contains("报检信息"));
		assertTrue(texts.contains("图文介绍"));
		assertTrue(texts.contains("企业介绍"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("天猫")));
		assertTrue(texts.stream().anyMatch(t -> t.contains("满199减20")));
		assertTrue(texts.contains("暂无评价"));
		// The header images load asynchronously, so the test waits until the list's header holds
		// exactly two image URLs.
		waitFor(() -> page.<ListView> findViewById(R.id.product).getAdapter() != null
				&& ((com.garrofen.acscan.view.PullToZoomListView) page.findViewById(R.id.product)).getHeaderView().getImageUrls().length == 2);
	}

	@Test
	public void knownExpiryShowsTheDaysLeftAndANewDateIsStored() throws Exception {
		ResultActivity page = open(resultIntent("AC0002000000000002", false));
		// The click opens the days dialog through posted work, and idle lets it show before
		// getLatestDialog is read.
		page.findViewById(R.id.datepick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog days = ShadowDialog.getLatestDialog();
		// The three digits sit in separate TextViews; the empty string makes the + a String
		// concatenation, because Java does not join two CharSequences with +.
		String shown = ((TextView) days.findViewById(R.id.num1)).getText() + "" + ((TextView) days.findViewById(R.id.num2)).getText()
				+ ((TextView) days.findViewById(R.id.num3)).getText();
		assertEquals("999", shown);
		// The confirm button of the days dialog opens the date picker dialog, which then becomes
		// the latest dialog.
		days.findViewById(R.id.btn_myinfo_sure).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		DatePicker dates = picker.findViewById(R.id.datepicker);
		Calendar c = Calendar.getInstance();
		// Adding days rolls over month and year ends, so 28 December plus 5 gives 2 January.
		c.add(Calendar.DAY_OF_MONTH, 5);
		dates.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_changedate_sure).performClick();
		Calendar stored = Calendar.getInstance();
		// The stored expiry is read back from the local database through ProducedateDaoService for
		// the same code.
		stored.setTimeInMillis(new ProducedateDaoService(page).getExpDate("AC0002000000000002"));
		// Only the day of year is compared, so the time of day stored with the date does not
		// matter.
		assertEquals(c.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void expiredProductShowsTheExpiredAlert() throws Exception {
		open(resultIntent("AC0004000000000004", false));
		// Opening the page is enough: the product behind this code raises the alert during the
		// first frame, and setUp's reset makes it the latest dialog.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("你扫描过的\"进口燕麦片 1kg\"已经过期", ((TextView) alert.findViewById(R.id.tv_dialog_message)).getText().toString());
	}

	private static int likes(ResultActivity page) {
		// zancount is a private field of the page, read by reflection.
		return org.robolectric.util.ReflectionHelpers.<Integer> getField(page, "zancount");
	}

	@Test
	public void likesAreCountedAndKeptOnReopenForQrAndBarcodes() throws Exception {
		// Each pair holds a code and its barcode flag as text, which Boolean.parseBoolean turns
		// into the isBarcode extra.
		for (String[] code : new String[][] { { "AC0001000000000001", "false" }, { "6901234567892", "true" } }) {
			Intent intent = resultIntent(code[0], Boolean.parseBoolean(code[1]));
			final ResultActivity page = open(intent);
			// A fresh page for a code nobody has liked yet starts at zero.
			assertEquals(0, likes(page));
			page.findViewById(R.id.zanbutton).performClick();
			// The like is counted after an asynchronous answer, which also shows a dialog; the
			// wait covers both.
			waitFor(() -> likes(page) > 0 && ShadowDialog.getLatestDialog() != null);
			waitFor(() -> org.robolectric.util.ReflectionHelpers.<Integer> getField(page, "allzan") == 1);
			// Reopening with the same intent builds a new activity, so the count of 1 must come
			// from stored state and not from the first instance.
			ResultActivity again = open(intent);
			assertEquals(1, likes(again));
			final ResultActivity last = again;
			last.findViewById(R.id.zanbutton).performClick();
			// Clicking again takes the like back to 0, which leaves the code's state as the next
			// loop step and later tests expect.
			waitFor(() -> likes(last) == 0);
			// Without this reset, the next iteration's wait on getLatestDialog would pass on this
			// iteration's dialog.
			ShadowDialog.reset();
		}
	}

	/** The view of the page's rows that holds a view with this id, laid out as the list would. */
	static View row(ResultActivity page, int id) {
		// Returns the first matching view itself, not its row, searching rows in adapter order and
		// inflating each one fresh; no match fails the test with an AssertionError.
		ListView list = page.findViewById(R.id.product);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(id) != null) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no row with that view");
	}

	/** Rates on the ratings page, in its open dialog or a new one; returns once the list shows the comment. */
	private static void rate(final RatingActivity ratings, int stars, final String text) throws Exception {
		send(ratings, stars, text);
		// The comment list is a ListView, so the View overload of texts walks its adapter; posting
		// is asynchronous, hence the wait.
		waitFor(() -> texts(ratings.findViewById(R.id.listrecord)).contains(text));
	}

	/** Sends a rating from the ratings page's open dialog or a new one. */
	private static void send(RatingActivity ratings, int stars, String text) {
		// getLatestDialog must already hold a dialog from this test, such as the one the ratings
		// screen opens by itself; when that dialog has been closed, the input button opens a new
		// one.
		if (!ShadowDialog.getLatestDialog().isShowing()) {
			ratings.findViewById(R.id.iputmess).performClick();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.starsLayoutrateinfobak)).getChildAt(stars - 1).performClick();
		((TextView) dialog.findViewById(R.id.rateinfo)).setText(text);
		dialog.findViewById(R.id.sendinfo).performClick();
	}

	private static boolean starShows(RatingActivity ratings, int id, int drawable) {
		// Compares bitmap references: true only when the ImageView shows the very Bitmap object
		// held by the given drawable resource.
		Object shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ratings.findViewById(id)).getDrawable()).getBitmap();
		return shown == ((android.graphics.drawable.BitmapDrawable) ratings.getResources().getDrawable(drawable)).getBitmap();
	}

	@Test
	public void commentsNeedLoginWhenThereAreNoneAndAreAddedWhenLoggedIn() throws Exception {
		Intent intent = resultIntent("6901234567892", true);
		ResultActivity page = open(intent);
		row(page, R.id.ratebutton).performClick();
		// Before login, the rate button leads to LoginActivity instead of the ratings screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		AccountTest.login("13800000002", "123456");
		// The controller is kept so this page can be paused while the ratings screen is on top and
		// resumed later to check that it refreshes.
		ActivityController<ResultActivity> under = controller(intent);
		row(under.get(), R.id.ratebutton).performClick();
		Intent rating = shadowOf(under.get()).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
		under.pause();
		final RatingActivity ratings = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
		// With no comments yet, the ratings screen opens its rating dialog by itself.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.garrofen.acscan.activity.dialog.RatingDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with empty text is refused with a toast, and the dialog stays open for the next
		// attempts.
		dialog.findViewById(R.id.sendinfo).performClick();
		waitFor(() -> "评价内容不能为空!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		((TextView) dialog.findViewById(R.id.rateinfo)).setText("好".repeat(500));
		dialog.findViewById(R.id.sendinfo).performClick();
		waitFor(() -> "评价内容不能多于500字!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// 11 characters of prefix plus 4 × 20 repeated characters give 91, within the limit; the
		// double quotes must survive the round trip for rate to find the text in the list.
		rate(ratings, 4, "包装完好，\"口感\"不错" + "奶香浓郁".repeat(20));

		final ResultActivity reopened = open(intent);
		// The reopened page must see exactly the one new comment.
		waitFor(() -> reopened.get_rfInfo() != null && reopened.get_rfInfo().getData().size() == 1);
		// One rating of 4 shows as the average 4.0.
		waitFor(() -> texts(reopened).contains("4.0"));

		// A lower average empties the stars past it.
		rate(ratings, 1, "一般");
		// After ratings of 4 and 1, the average is 2.5, and each star image is checked against the
		// drawable the test expects at that average.
		waitFor(() -> starShows(ratings, R.id.image_2, R.drawable.rating_bar_4) && starShows(ratings, R.id.image_4, R.drawable.rating_bar_1));
		// A full first page: the page under the ratings still shows a new rating on return.
		for (int i = 0; i < 8; i++) {
			rate(ratings, 4, "好评" + i);
		}
		under.resume();
		// Resuming the page under the ratings screen must reload it to a total of 10.
		waitFor(() -> under.get().get_rfInfo().getTotalcnt() == 10);
		under.pause();
		// The 11th rating makes the sum 4+1+8×4+1 = 38 and the average 38/11 ≈ 3.45, which the
		// page shows rounded to 3.5.
		rate(ratings, 1, "偏甜");
		under.resume();
		waitFor(() -> texts(under.get()).contains("偏甜") && texts(under.get()).contains("3.5"));
	}

	/** Logged in as a supervisor, the ratings screen's intent from the product page of a code. */
	private static Intent ratingIntent(String code) throws Exception {
		// Logs in, runs the result page for the code, taps its rate button and keeps the intent it
		// starts; the result page is then paused as it would be under the ratings screen.
		AccountTest.login("13800000002", "123456");
		ActivityController<ResultActivity> under = controller(resultIntent(code, false));
		row(under.get(), R.id.ratebutton).performClick();
		Intent rating = shadowOf(under.get()).getNextStartedActivity();
		under.pause();
		return rating;
	}

	/** The ratings screen of a product with no comments yet, once its rating dialog has opened. */
	private static RatingActivity firstRating(Intent rating) throws Exception {
		// Only valid for a product with no comments, since it waits for the dialog that the screen
		// opens by itself in that case.
		RatingActivity ratings = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.garrofen.acscan.activity.dialog.RatingDialog);
		return ratings;
	}

	@Test
	public void commentListReloadsWithTheNewCommentWhenTheAnswerLandsBeforeLayout() throws Exception {
		final RatingActivity ratings = firstRating(ratingIntent("AC0002000000000002"));
		// The first rating goes through the full path, so the list already holds one comment.
		rate(ratings, 5, "很好");
		final ListView list = ratings.findViewById(R.id.listrecord);
		// forceLayout followed by measure leaves the list measured but not yet laid out while the
		// next answer arrives.
		list.forceLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		java.util.concurrent.ThreadPoolExecutor reloads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// The completed-task count before sending is the baseline; the loop waits until the
		// AsyncTask pool has completed at least one more task and has none running, so the reload
		// has finished before layout.
		long done = reloads.getCompletedTaskCount();
		send(ratings, 4, "还会再买");
		while (reloads.getCompletedTaskCount() == done || reloads.getActiveCount() > 0) {
			Thread.sleep(10);
		}
		// Only now is the list laid out, and both comments must appear.
		list.layout(0, 0, 480, 800);
		waitFor(() -> texts(list).contains("还会再买") && texts(list).contains("很好"));
	}

	@Test
	public void commentOnAProductWhoseNameHasAnAmpersandAndQuotesIsPosted() throws Exception {
		Intent rating = ratingIntent("AC0004000000000004");
		// The product travels as a Serializable extra; its name entry in BaseInfo is found by the
		// ProductName key.
		com.garrofen.acscan.util.ProductInfo product = (com.garrofen.acscan.util.ProductInfo) rating.getSerializableExtra("productinfo");
		for (com.garrofen.acscan.util.BaseInfo info : product.BaseInfo) {
			if ("ProductName".equals(info.key)) {
				// The name mixes an ampersand, an apostrophe, double quotes and a plus sign.
				info.value = "M&M's \"牛奶\"巧克力豆+";
			}
		}
		// The changed product is put back into the intent, so the ratings screen built from it
		// reads the new name whatever getSerializableExtra returned.
		rating.putExtra("productinfo", product);
		rate(firstRating(rating), 5, "孩子爱吃");
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// A ListView is read through its adapter rows, each inflated fresh; any other view is
		// walked as a tree.
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), out);
			}
		} else {
			collect(root, out);
		}
		return out;
	}

	@Test
	public void coatingCodeIsConfirmedOnceAndAWrongOneIsRefused() throws Exception {
		final ResultActivity page = open(resultIntent("AC0002000000000002", false));
		// The coating check entry is shown for this product.
		assertEquals(View.VISIBLE, page.findViewById(R.id.secondlay).getVisibility());
		for (final String[] code : new String[][] { { "1234", "提示" }, { "8866", "认证结果" } }) {
			// Each round resets recorded dialogs, so the alert read next is the one this round
			// opens.
			ShadowDialog.reset();
			page.findViewById(R.id.secondlay).performClick();
			android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			((TextView) shadowOf(ask).getView()).setText(code[0]);
			ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// A refused code yields an alert titled 提示, an accepted one an alert titled 认证结果.
			waitFor(() -> code[1].equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		}
		android.app.AlertDialog confirmed = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Closing the result alert with its negative button lets the page update its label after
		// idle.
		confirmed.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("涂层验证（已验证 ）", ((TextView) page.findViewById(R.id.textrz)).getText().toString());
		page.findViewById(R.id.secondlay).performClick();
		// A further tap reports that the code was already verified instead of asking for a code
		// again.
		assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已被验证过"));
	}
}

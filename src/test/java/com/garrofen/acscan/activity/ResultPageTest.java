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
		ShadowDialog.reset();
	}

	/** The result page of a code, as the scanner's verify screen opens it. */
	public static Intent resultIntent(String code, boolean barcode) throws Exception {
		Intent verify = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)
				.putExtra("productInfoId", code).putExtra("isNFC", false).putExtra("isBarcode", barcode);
		ActivityController<VerifyActivity> c = Robolectric.buildActivity(VerifyActivity.class, verify).setup();
		c.get().onWindowFocusChanged(true);
		final VerifyActivity v = c.get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(v).getNextStartedActivity()) != null);
		return next[0];
	}

	public static ResultActivity open(Intent intent) {
		ResultActivity page = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** Every text of the page's rows, each row laid out as the list would. */
	static List<String> texts(ResultActivity page) {
		List<String> out = new ArrayList<String>();
		ListView list = page.findViewById(R.id.product);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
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
		assertTrue(texts.toString(), texts.contains("金装婴儿配方奶粉 900g"));
		assertTrue(texts.contains("新西兰"));
		assertTrue(texts.contains("跨境商品"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("该码已被查询")));
		assertTrue(texts.contains("基本信息"));
		assertTrue(texts.contains("报检信息"));
		assertTrue(texts.contains("图文介绍"));
		assertTrue(texts.contains("企业介绍"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("天猫")));
		assertTrue(texts.stream().anyMatch(t -> t.contains("满199减20")));
		assertTrue(texts.contains("暂无评价"));
		waitFor(() -> page.<ListView> findViewById(R.id.product).getAdapter() != null
				&& ((com.garrofen.acscan.view.PullToZoomListView) page.findViewById(R.id.product)).getHeaderView().getImageUrls().length == 2);
	}

	@Test
	public void knownExpiryShowsTheDaysLeftAndANewDateIsStored() throws Exception {
		ResultActivity page = open(resultIntent("AC0002000000000002", false));
		page.findViewById(R.id.datepick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog days = ShadowDialog.getLatestDialog();
		String shown = ((TextView) days.findViewById(R.id.num1)).getText() + "" + ((TextView) days.findViewById(R.id.num2)).getText()
				+ ((TextView) days.findViewById(R.id.num3)).getText();
		assertEquals("999", shown);
		days.findViewById(R.id.btn_myinfo_sure).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		DatePicker dates = picker.findViewById(R.id.datepicker);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 5);
		dates.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_changedate_sure).performClick();
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(new ProducedateDaoService(page).getExpDate("AC0002000000000002"));
		assertEquals(c.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void expiredProductShowsTheExpiredAlert() throws Exception {
		open(resultIntent("AC0004000000000004", false));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("你扫描过的\"进口燕麦片 1kg\"已经过期", ((TextView) alert.findViewById(R.id.tv_dialog_message)).getText().toString());
	}

	private static int likes(ResultActivity page) {
		return org.robolectric.util.ReflectionHelpers.<Integer> getField(page, "zancount");
	}

	@Test
	public void likesAreCountedAndKeptOnReopenForQrAndBarcodes() throws Exception {
		for (String[] code : new String[][] { { "AC0001000000000001", "false" }, { "6901234567892", "true" } }) {
			Intent intent = resultIntent(code[0], Boolean.parseBoolean(code[1]));
			final ResultActivity page = open(intent);
			assertEquals(0, likes(page));
			page.findViewById(R.id.zanbutton).performClick();
			waitFor(() -> likes(page) > 0 && ShadowDialog.getLatestDialog() != null);
			waitFor(() -> org.robolectric.util.ReflectionHelpers.<Integer> getField(page, "allzan") == 1);
			ResultActivity again = open(intent);
			assertEquals(1, likes(again));
			final ResultActivity last = again;
			last.findViewById(R.id.zanbutton).performClick();
			waitFor(() -> likes(last) == 0);
			ShadowDialog.reset();
		}
	}
}

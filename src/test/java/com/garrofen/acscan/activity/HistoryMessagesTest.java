/*
 * Covers the scan history, message and notice screens. History comes from local scans and, for a
 * logged-in user whose local table is empty, from the server; the tests also cover row taps that
 * reopen a result and deletion in edit mode. Message lists merge server messages with a local
 * reminder. setUp empties the record and message tables and clears the latest dialog, so counts
 * and newest-first order start from nothing in each test. Scans are made with
 * ResultPageTest.resultIntent, each call leaving one scan in the history, as the first test's
 * count of two shows. The screens' private _record adapters are read by reflection, and checks
 * wait with waitFor because loading is asynchronous.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static com.garrofen.acscan.activity.ResultPageTest.resultIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.adapter.MessageInfoBaseListSwipeAdapter;
import com.garrofen.acscan.adapter.RecordListSwipeAdapter;
import com.garrofen.acscan.db.DbOpenhelper;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.RecordDaoService;
import com.garrofen.acscan.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryMessagesTest {

	@Before
	public void setUp() throws Exception {
		// Called only so the test server is running; this class keeps no handle to it.
		AppTestSupport.server();
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
		ShadowDialog.reset();
		// Goes through the shared DbOpenhelper instance, so the screens under test see the same
		// emptied tables.
		DbOpenhelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from record");
		DbOpenhelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from message");
	}

	private static RecordListSwipeAdapter history(RecordActivity records) throws InterruptedException {
		// Returns the adapter once it has rows or the norecord view is shown. Either one means
		// loading ended, so callers can also assert a count of zero.
		final RecordListSwipeAdapter adapter = ReflectionHelpers.getField(records, "_record");
		waitFor(() -> adapter.getCount() > 0 || records.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
		return adapter;
	}

	@Test
	public void historyListsScansNewestFirstReopensAndDeletes() throws Exception {
		resultIntent("AC0001000000000001", false);
		// Spaces the two scans more than a second apart, so the newest-first order checked below
		// does not rest on two scans getting the same time.
		Thread.sleep(1100);
		resultIntent("AC0002000000000002", false);
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		RecordListSwipeAdapter adapter = history(records);
		// Two rows, newest first: the second scan is at index 0.
		assertEquals(2, adapter.getCount());
		assertEquals("AC0002000000000002", adapter.getObjects().get(0).productid);
		ListView list = records.findViewById(R.id.listrecord);
		// Index 1 is the older scan. Tapping its row reopens ResultActivity with the stored
		// ProductInfo, whose name is checked.
		adapter.getView(1, null, list).findViewById(R.id.noticelayRow).performClick();
		Intent reopened = shadowOf(records).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("金装婴儿配方奶粉 900g", ((ProductInfo) reopened.getSerializableExtra("productInfo")).getProductname());

		records.findViewById(R.id.editbutton).performClick();
		// Delete in edit mode with nothing ticked only shows a toast. idle() runs the work posted
		// to the main looper so the toast can be read.
		records.findViewById(R.id.deletere).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
		// Ticks the cb checkbox inside buttonbo2, then confirms the dialog's positive button. Once
		// the looper runs, the adapter is empty and norecord is visible.
		records.findViewById(R.id.buttonbo2).findViewById(R.id.cb).performClick();
		records.findViewById(R.id.deletere).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, adapter.getCount());
		assertEquals(View.VISIBLE, records.findViewById(R.id.norecord).getVisibility());
		// The empty state's goscan button opens the scanner.
		records.findViewById(R.id.goscan).performClick();
		assertEquals(CaptureActivity.class.getName(), next(records).getComponent().getClassName());
	}

	@Test
	public void loggedInUserOnANewInstallGetsTheHistoryFromTheServer() throws Exception {
		AccountTest.login("13800000003", "123456");
		// Makes one scan with the second argument true and one with false, then wipes the local
		// table so the list has to be filled from the server.
		resultIntent("6901234567892", true);
		resultIntent("AC0002000000000002", false);
		DbOpenhelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from record");
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		RecordListSwipeAdapter adapter = history(records);
		// At least two rather than exactly two: the check only needs these two scans among what
		// the server returns. The scan made with true must come back with type 1.
		assertTrue(adapter.getCount() >= 2);
		assertEquals("AC0002000000000002", adapter.getObjects().get(0).productid);
		assertTrue(adapter.getObjects().stream().anyMatch(r -> r.productid.equals("6901234567892") && r.type == 1));

		// Deleted scans stay deleted on the next visit.
		records.findViewById(R.id.editbutton).performClick();
		// Ticks every row through the cb in buttonbo2 and confirms. A new RecordActivity then
		// loads zero rows, so the deletion also holds for the list that came from the server.
		records.findViewById(R.id.buttonbo2).findViewById(R.id.cb).performClick();
		records.findViewById(R.id.deletere).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, history(Robolectric.buildActivity(RecordActivity.class).setup().get()).getCount());
	}

	/** A scan the server found nothing for is in its log; history loads it, and a tap on it opens nothing. */
	@Test
	public void serverHistoryWithAnUnknownCodesScanLoadsAndItsRowOpensNothing() throws Exception {
		String[] users = { "13800000001", "13800000002" };
		// Runs the same check for two accounts, logging each in in turn.
		for (String user : users) {
			AccountTest.login(user, "123456");
			// A verify with an id the server has no product for; it still goes into that user's
			// scan log.
			com.garrofen.acscan.zxing.ScanTest.verify(new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)
					.putExtra("productInfoId", "AC9999000000000009").putExtra("isNFC", false).putExtra("isBarcode", false));
			resultIntent("AC0001000000000001", false);
			// The local table is emptied so the history has to come from the server.
			DbOpenhelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from record");
			MainActivity home = AppTestSupport.home();
			home.findViewById(R.id.record).performClick();
			Activity host = AppTestSupport.open(next(home));
			// The record button may start NewRecordActivity, which keeps the list in its
			// recordFragment field, or a screen that holds _record itself; either way the adapter
			// is read from screen.
			Object screen = host instanceof NewRecordActivity ? ReflectionHelpers.getField(host, "recordFragment") : host;
			final RecordListSwipeAdapter adapter = ReflectionHelpers.getField(screen, "_record");
			// Waits for both the unknown and the known scan, since the order between them is not
			// checked.
			waitFor(() -> adapter.getObjects().stream().anyMatch(r -> "AC9999000000000009".equals(r.productid))
					&& adapter.getObjects().stream().anyMatch(r -> "AC0001000000000001".equals(r.productid)));
			int unknown = 0;
			// Linear search for the unknown scan's index. It ends because the wait above proved
			// that row is present.
			while (!"AC9999000000000009".equals(adapter.getObjects().get(unknown).productid)) {
				unknown++;
			}
			adapter.getView(unknown, null, (ListView) host.findViewById(R.id.listrecord)).findViewById(R.id.noticelayRow).performClick();
			// The tap starts no screen and only shows a toast.
			assertEquals(null, next(host));
			assertEquals("未查询到该商品的防伪信息", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void messagesListServerAndLocalOnesAndOpenEach() throws Exception {
		ProductInfo product = (ProductInfo) resultIntent("AC0001000000000001", false).getSerializableExtra("productInfo");
		MessageInfoDaoService local = new MessageInfoDaoService(RuntimeEnvironment.getApplication());
		MessageInfoBase reminder = new MessageInfoBase();
		reminder.productid = "AC0001000000000001";
		// Reuses the json of a real lookup so the reminder can reopen the result page; the table
		// holds one local row before the screen opens.
		reminder.productinfo = product.json;
		reminder.productname = "您的商品:  \"金装婴儿配方奶粉 900g\"即将过期,请查看";
		local.insert(reminder);
		assertEquals(1, local.getCount());

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final MessageInfoBaseListSwipeAdapter adapter = ReflectionHelpers.getField(messages, "_record");
		// Waits until all four rows, local and server messages together, are in the adapter.
		waitFor(() -> adapter.getCount() == 4);
		List<MessageInfoBase> all = adapter.getObjects();
		// The local reminder comes first with type 0. The server message at index 1 carries its
		// update time as epoch milliseconds, compared with a fixed time in the Asia/Shanghai zone.
		assertEquals(0, all.get(0).type);
		assertEquals("召回通知", all.get(1).productname);
		assertEquals(java.time.ZonedDateTime.of(2026, 12, 15, 8, 0, 0, 0, java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli(),
				all.get(1).getUpdatetime());
		// Loading leaves the local table empty, although the reminder is still in the list.
		assertEquals(0, local.getCount());

		ListView list = messages.findViewById(R.id.listrecord);
		// A server message opens its page in the web screen, addressed by the message id in the
		// url.
		adapter.getView(1, null, list).findViewById(R.id.messageclick).performClick();
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(BrowserNewZiXuanActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/get_info.action?id=3"));
		// The local reminder reopens the product result, with the ismessage extra set to true.
		adapter.getView(0, null, list).findViewById(R.id.messageclick).performClick();
		Intent product0 = shadowOf(messages).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), product0.getComponent().getClassName());
		assertTrue(product0.getBooleanExtra("ismessage", false));

		// In edit mode, a tap on row 0 selects it instead of opening it. After the confirm, the
		// test waits for queryDateInfos to be empty and for no type 0 row to remain.
		messages.findViewById(R.id.editbutton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		adapter.getView(0, null, list).findViewById(R.id.messageclick).performClick();
		messages.findViewById(R.id.deletere).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> local.queryDateInfos().isEmpty() && adapter.getObjects().stream().noneMatch(m -> m.type == 0));
	}

	@Test
	public void newsButtonOpensTheServersNewsPage() throws Exception {
		MainActivity home = AppTestSupport.home();
		// The news button starts a page whose name extra and url are checked; the url ends in the
		// message page action with type=0.
		home.findViewById(R.id.news).performClick();
		Intent news = next(home);
		assertEquals("新闻知识", news.getStringExtra("name"));
		assertTrue(news.getStringExtra("url").endsWith("get_message_page.action?type=0"));
	}

	@Test
	public void noticesAreListedAndOpened() throws Exception {
		NewNoticeActivity notices = Robolectric.buildActivity(NewNoticeActivity.class).setup().get();
		ListView list = notices.findViewById(R.id.listnotice);
		// Two notices are listed. An item click starts NoticeInfo, and a screen built from that
		// Intent shows the notice title.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(notices).getNextStartedActivity();
		assertEquals(NoticeInfo.class.getName(), open.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(NoticeInfo.class, open).setup().get();
		assertEquals("1111", ((TextView) info.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void scanRecordsAreKeptInTheirOwnTable() {
		// Goes through RecordDaoService alone, with no screen. A record that is inserted comes
		// back from queryBaseInfos with its type, productid and updatetime kept.
		RecordDaoService scans = new RecordDaoService(RuntimeEnvironment.getApplication());
		Record r = new Record();
		r.type = 1;
		r.baseinfo = "商品名称:有机米粉";
		r.productid = "6901234567892";
		r.content = "{}";
		r.updatetime = 42;
		scans.insert(r);
		Record[] back = scans.queryBaseInfos();
		// Reads the last element, where the test expects the row it just inserted.
		Record last = back[back.length - 1];
		assertEquals(1, last.type);
		assertEquals("6901234567892", last.productid);
		assertEquals(42, last.updatetime);
	}
}

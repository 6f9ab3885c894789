/*
 * Covers the supervisor account's follow-up flow. From a result page the follow-up button opens
 * the upload screen, which sends a comment, a picked photo and a place taken from the bound
 * ServiceLocationGPS, and the test checks this against the server's recorded positions. Other
 * tests check that the patrol log tab lists the follow-up and opens its detail and gallery, that
 * the scan tab deletes a selected row, and that another account gets no follow-up and the plain
 * record screen. setUp creates one service per test and registers its binder, so every bind to
 * that component reaches the instance the test controls.
 */
package com.garrofen.acscan.activity;

import static com.garrofen.acscan.AppTestSupport.next;
import static com.garrofen.acscan.AppTestSupport.waitFor;
import static com.garrofen.acscan.activity.ResultPageTest.open;
import static com.garrofen.acscan.activity.ResultPageTest.resultIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrofen.acscan.AppTestSupport;
import com.garrofen.acscan.R;
import com.garrofen.acscan.service.ServiceLocationGPS;
import com.garrofen.acscan.util.AndroidsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SupervisorTest {
	private AppServer server;
	private ServiceLocationGPS service;

	@Before
	public void setUp() throws Exception {
		// The server is kept so followUp can read the positions it recorded.
		server = AppTestSupport.server();
		AndroidsPrefs.setIsinfo(RuntimeEnvironment.getApplication(), 1);
		ShadowDialog.reset();
		Context app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ServiceLocationGPS.class).create().get();
		// Any bindService for ServiceLocationGPS now receives this service's binder, which lets
		// followUp set the address on the same object the upload screen uses.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, ServiceLocationGPS.class), service.onBind(new Intent()));
	}

	private static Location fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.230416);
		l.setLongitude(121.473701);
		// The fix carries the current time and fixed coordinates.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** As a supervisor: 后续监管 on a result page, then the upload screen sends comment, photo and place. */
	private void followUp() throws Exception {
		AccountTest.login("13800000002", "123456");
		final ResultActivity page = open(resultIntent("AC0001000000000001", false));
		// The follow-up button is shown only because a supervisor is logged in; otherUsers expects
		// it GONE.
		assertEquals(View.VISIBLE, page.findViewById(R.id.laterN).getVisibility());
		page.findViewById(R.id.laterN).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(UploadActivity.class.getName(), next[0].getComponent().getClassName());

		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the upload screen is built, so the screen finds it on
		// from the start.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next[0]).setup().get();
		assertEquals(255, upload.findViewById(R.id.uploadsubmit).getBackground().getAlpha());
		// The simulated fix goes to registered listeners, and idle runs the callbacks posted to
		// the main looper.
		shadowOf(locations).simulateLocation(fix());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The address the fix resolved to, with quotes in it.
		service.setPosition("上海市黄浦区'人民大道'200号");
		upload.findViewById(R.id.addphoto).performClick();
		// The photo button starts a picker for a result, and its intent is answered below.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		File photo = new File(upload.getCacheDir(), "picked.png");
		// The app's icon is copied from the source tree into the cache dir, so the path only
		// resolves when the tests run from the module root.
		java.nio.file.Files.copy(new File("src/main/res/drawable/icon.png").toPath(), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) upload.findViewById(R.id.uploadcomment)).setText("标签完好，已核对");
		upload.findViewById(R.id.uploadsubmit).performClick();
		// Success means both the toast and the screen finishing.
		waitFor(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()) && upload.isFinishing());
		waitFor(() -> !server.positions().isEmpty());
		// The last recorded position must carry the scanned code and the address exactly as set,
		// single quotes included.
		assertEquals("AC0001000000000001", server.positions().get(server.positions().size() - 1).get("authCode").getAsString());
		assertEquals("上海市黄浦区'人民大道'200号", server.positions().get(server.positions().size() - 1).get("uposition").getAsString());
	}

	@Test
	public void followUpIsUploadedAndListedInThePatrolLog() throws Exception {
		AccountTest.login("13800000002", "123456");
		MainActivity home = AppTestSupport.home();
		home.findViewById(R.id.record).performClick();
		// The supervisor's record button opens NewRecordActivity, a different screen from what
		// otherUsers sees.
		Intent records = next(home);
		assertEquals(NewRecordActivity.class.getName(), records.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<NewRecordActivity> shown = Robolectric.buildActivity(NewRecordActivity.class, records).setup();
		final NewRecordActivity host = shown.get();
		host.findViewById(R.id.tab_patrol).performClick();
		// The fragment's view and adapter appear asynchronously after the tab click; patrolList
		// returns null until then.
		waitFor(() -> patrolList(host) != null && patrolList(host).getAdapter() != null);
		// The empty-state image sits beside the list in the list's parent and is visible while
		// there are no entries.
		final View empty = ((View) patrolList(host).getParent()).findViewById(R.id.imageview);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// The record screen is paused while followUp drives other screens; its resume must reload
		// the list with the new entry.
		shown.pause();
		followUp();
		shown.resume();
		waitFor(() -> patrolList(host).getAdapter().getCount() > 0 && empty.getVisibility() == View.GONE);
		assertEquals(255, host.findViewById(R.id.login_top_layout).getBackground().getAlpha());
		ListView list = patrolList(host);
		View row = list.getAdapter().getView(0, null, list);
		// Tapping the first row's layout opens the entry's detail screen.
		row.findViewById(R.id.noticelayRow).performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(ChRecordInfoActivity.class.getName(), detail.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(ChRecordInfoActivity.class, detail).setup().get();
		assertEquals("标签完好，已核对", ((TextView) info.findViewById(R.id.remoot)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.locaid)).getText().length() > 0);
		assertEquals(View.VISIBLE, info.findViewById(R.id.photolist).getVisibility());
		info.findViewById(R.id.photolist).performClick();
		assertEquals(ImageGalleryActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanTabListsTheSupervisorsScansAndDeletesTheChosenOne() throws Exception {
		AccountTest.login("13800000002", "123456");
		// Each call runs the verify screen for a code while logged in, adding a scan for that
		// account.
		resultIntent("AC0001000000000001", false);
		resultIntent("AC0002000000000002", false);
		MainActivity home = AppTestSupport.home();
		home.findViewById(R.id.record).performClick();
		final NewRecordActivity host = Robolectric.buildActivity(NewRecordActivity.class, next(home)).setup().get();
		// The fragment and its adapter are private fields, read by reflection.
		final RecordFragment scans = org.robolectric.util.ReflectionHelpers.getField(host, "recordFragment");
		final com.garrofen.acscan.adapter.RecordListSwipeAdapter adapter = org.robolectric.util.ReflectionHelpers.getField(scans, "_record");
		// At least 2, because scans left from earlier steps may also be listed.
		waitFor(() -> adapter.getCount() >= 2);
		int before = adapter.getCount();
		// Delete is pressed before edit mode as well, and the test asserts nothing about that
		// press.
		host.findViewById(R.id.deletere).performClick();
		host.findViewById(R.id.editbutton).performClick();
		assertEquals(View.VISIBLE, host.findViewById(R.id.buttonbo2).getVisibility());
		host.findViewById(R.id.deletere).performClick();
		// In edit mode, deleting with no row selected only shows this toast.
		assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
		// Selecting a row goes through a freshly inflated row view from the adapter, clicking its
		// layout.
		adapter.getView(0, null, (ListView) scans.getView().findViewById(R.id.listrecord)).findViewById(R.id.noticelayRow).performClick();
		host.findViewById(R.id.deletere).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming runs the delete, and idle lets the adapter update before the count is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before - 1, adapter.getCount());
	}

	@Test
	public void otherUsersGetTheScanHistoryAndNoFollowUp() throws Exception {
		AccountTest.login("13800000001", "123456");
		ResultActivity page = open(resultIntent("AC0001000000000001", false));
		assertEquals(View.GONE, page.findViewById(R.id.laterN).getVisibility());
		MainActivity home = AppTestSupport.home();
		home.findViewById(R.id.record).performClick();
		assertEquals(RecordActivity.class.getName(), next(home).getComponent().getClassName());
	}

	private static ListView patrolList(NewRecordActivity host) {
		ChrecordFragment patrol = org.robolectric.util.ReflectionHelpers.getField(host, "chrecordFragment");
		// Returns null until the fragment's view exists, so callers can poll with waitFor without
		// a null dereference.
		return patrol.getView() == null ? null : (ListView) patrol.getView().findViewById(R.id.listrecord);
	}

}

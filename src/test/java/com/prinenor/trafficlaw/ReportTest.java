/*
 * Drives the report tab of the role main screen under Robolectric and checks both its views and
 * the backend's in-memory JSON database. Before each test a Media provider is registered under the
 * media-store authority, and cameraFor is called for the image and video capture actions, so the
 * tab's camera, album and scanner calls stay inside the test. Each test starts with openTab, which
 * captures the report fragment's root view; every lookup helper searches only inside that view.
 * Media tests go through the grid's add cell and a faked camera result, and upload tests build the
 * upload service from the intent the screen started.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.data.enforce.EnfattData;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.imageselect.ImageSelectUtilActivity;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.service.EnforceFileUploadService;

import backend.BackendServer;

/** The 上报 tab: the form, the place picker, media, sending, and the background upload. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
	/**
	 * Set by openTab: the main activity, and the root view of its report fragment that v, text and
	 * type search.
	 */
	private RoleMainActivity main;
	private View tab;
	/**
	 * The provider instance registered before each test; tests add paths to its images list before
	 * opening the album.
	 */
	private Media media;

	/** The device's media store: the scanner the camera intent passes through, and the album's images. */
	public static class Media extends ContentProvider {
		/**
		 * Paths returned by query, one per row, in the order they were added; an empty list gives
		 * an empty cursor.
		 */
		final List<String> images = new ArrayList<String>();

		/** The scanner: the file stays addressed by its own path. */
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name and extras are ignored, so every call answers with a file Uri built
			// from arg.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The uri, selection and order are ignored; each row holds a single value, so the caller
		 * must ask for exactly one column or MatrixCursor rejects the row.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			for (String path : images) {
				rows.addRow(new Object[] { path });
			}
			return rows;
		}

		/**
		 * Returning true marks the provider as loaded; the write methods below change nothing and
		 * report zero rows.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs before every test, so each test gets a fresh provider with an empty image list.
	 */
	@Before
	public void mediaStoreAndCameraApps() {
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		cameraFor(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraFor(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	/** Logs in, lets the first fix load the dictionary, and opens the 上报 tab. */
	private void openTab() {
		LoginActivity login = login();
		// Order matters here: the dictionary wait on the next line depends on this fix having been
		// given.
		giveLocation(context, 30.5800, 114.2700);
		waitFor("the dictionary", () -> MyApplication.getApp().getDictData() != null);
		// The main screen is opened with the exact intent the login screen started, so it carries
		// whatever extras login put there.
		main = open(RoleMainActivity.class, nextStarted(login)).get();
		main.findViewById(R.id.radio_report).performClick();
		idle();
		// The fragment is read from the private field mRoleMainReportFragment by reflection;
		// renaming that field breaks every test in this class.
		tab = ((android.support.v4.app.Fragment) ReflectionHelpers.getField(main, "mRoleMainReportFragment")).getView();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned.
		return (T) tab.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) v(id)).setText(text);
	}

	private void lookUp(String number) {
		// Only the digits are typed; the assertions elsewhere show "12345" ending up as "鄂A12345",
		// so the prefix comes from the form itself.
		type(R.id.et_car_num, number);
		v(R.id.take_details).performClick();
		// A non-empty law_person field is used as the sign that the lookup answer has been
		// applied.
		waitFor("the vehicle", () -> text(R.id.law_person).length() > 0);
	}

	private GridView grid() {
		GridView grid = v(R.id.image_grid);
		// Idling after the lookup lets adapter changes be laid out before callers count or click
		// the grid's children.
		idle();
		return grid;
	}

	/** Taps the grid's add cell, which opens the action sheet. */
	private void tapAddCell() {
		GridView grid = grid();
		// The add cell is taken to be the grid's last child; with only the add cell present that
		// is child 0.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_image).performClick();
		idle();
	}

	/** 拍照 or 录像: the camera app writes the file the app asked for and answers OK. */
	private File shoot(String choice) throws IOException {
		tapAddCell();
		clickText(main, choice);
		Intent camera = nextStarted(main);
		// The file is the one the app named in EXTRA_OUTPUT; writing the choice's bytes there
		// means it exists and is non-empty before the result arrives.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(file.toPath(), choice.getBytes("UTF-8"));
		// An empty result intent with RESULT_OK mimics a camera that writes only to the requested
		// location.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		return file;
	}

	private void send() {
		v(R.id.title_right_text).performClick();
		idle();
	}

	private Intent startedUploader() {
		// Each call takes the next started service, so two calls need two starts; the assertion
		// fails if none or another service was started.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(EnforceFileUploadService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	@Test
	public void plateLookupFillsTheVehicleRows() {
		openTab();
		// The owner rows stay hidden until a lookup succeeds.
		assertEquals(View.GONE, v(R.id.linear_owner).getVisibility());
		lookUp("12345");
		assertEquals(View.VISIBLE, v(R.id.linear_owner).getVisibility());
		assertEquals("黄色", text(R.id.vehicle_color));
		assertEquals("王建国", text(R.id.the_owner));
		assertEquals("王建国", text(R.id.et_litigant));
		assertEquals("东风", text(R.id.vehicle_brand));
		assertEquals("武汉江城渣土运输有限公司", text(R.id.company_name));
		assertEquals("张伟", text(R.id.law_person));
		assertEquals("15.5", text(R.id.load));
		assertEquals("密闭", text(R.id.closed_state));

		// A vehicle the server knows only by its state leaves the rows and the load as they are.
		vehicle("鄂A12366").remove("Vehicle");
		type(R.id.et_car_num, "12366");
		v(R.id.take_details).performClick();
		settle();
		assertEquals("15.5", text(R.id.load));
	}

	@Test
	public void formOffersTheDictionaryAndATimePicker() {
		openTab();
		assertTrue(texts(tab).containsAll(List.of("未密闭运输", "警告", "一般", "江汉区")));
		Spinner type = v(R.id.illegal_type_sp);
		// Index 2 is the type shown afterwards as 超载运输; the report test later sends this same
		// selection.
		type.setSelection(2);
		idle();
		assertEquals(List.of("超载运输"), texts(type));

		tapIcon(v(R.id.illegal_time_et));
		pickTime(true);
		assertEquals("2024-06-03 09:30", text(R.id.illegal_time_et));
	}

	@Test
	public void lookupAndSendingCheckPlateReasonAndPlaceFirst() {
		openTab();
		int reports = BackendServer.db().getAsJsonArray("reports").size();
		v(R.id.take_details).performClick();
		assertTrue(shows(main, "请输入车牌号!"));
		send();
		assertTrue(shows(main, "车牌号不能为空!"));
		type(R.id.et_car_num, "12");
		send();
		assertTrue(shows(main, "不符合规则的车牌号!"));
		type(R.id.et_car_num, "12345");
		send();
		assertTrue(shows(main, "事由不能为空!"));
		type(R.id.reason, "超载");
		type(R.id.illegal_place_et, "");
		send();
		assertTrue(shows(main, "违法地点不能为空!"));
		settle();
		// None of the refused sends may reach the server, so the report count taken at the start
		// must not change.
		assertEquals(reports, BackendServer.db().getAsJsonArray("reports").size());
	}

	@Test
	public void placePickerListsNearbyPagesSearchesAndFillsThePlace() {
		openTab();
		tapIcon(v(R.id.illegal_place_et));
		Intent pick = nextStarted(main);
		MapPoiListActivity poi = open(MapPoiListActivity.class, pick).get();
		ListView list = poi.findViewById(R.id.listview_poi);
		waitFor("nearby places", () -> list.getChildCount() > 2);
		assertEquals("新华路小区", ((TextView) list.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
		// Scrolls to two rows before the end and idles 100 ms until a pass adds no rows, so the
		// loop ends once paging stops growing the list.
		for (int count = 0; count != list.getCount(); ) {
			count = list.getCount();
			list.setSelection(count - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// the 42 stand-in places within 10 km, between the list's header and footer
		assertEquals(42 + 2, list.getCount());

		noMatchIsAskedForOnce(poi);
		// Typed on before the first word's places arrive, only the last word's places show.
		Editable field = ((EditText) poi.findViewById(R.id.search_et)).getText();
		field.replace(0, 2, "路");
		field.replace(0, 1, "超市");
		settle();
		// Two matching places plus the header and footer; position 2 below is therefore the second
		// place, since position 0 is the header.
		assertEquals(2 + 2, list.getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(poi.isFinishing());
		assertEquals("宝丰路超市", shadowOf(poi).getResultIntent().getStringExtra("poi_address"));
		assertEquals("硚口区", shadowOf(poi).getResultIntent().getStringExtra("district"));
		// The picker's result is handed back to the main screen by hand, because Robolectric does
		// not route it between the two activities.
		shadowOf(main).receiveResult(pick, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		assertEquals("宝丰路超市", text(R.id.illegal_place_et));

		// With no stored location yet, typing searches nothing.
		ReflectionHelpers.setField(MyApplication.getApp(), "mAMLocation", null);
		MapPoiListActivity unplaced = open(MapPoiListActivity.class, pick).get();
		((EditText) unplaced.findViewById(R.id.search_et)).getText().append("超市");
		settle();
		// Only the header and footer remain, so no search results were added.
		assertEquals(2, ((ListView) unplaced.findViewById(R.id.listview_poi)).getCount());
	}

	@Test
	public void mediaComeFromCameraAlbumAndVideoAndCanBeDeleted() throws IOException {
		openTab();
		tapAddCell();
		assertTrue(shows(main, "拍照") && shows(main, "打开相册") && shows(main, "录像"));
		clickText(main, "取消");
		File photo = shoot("拍照");
		// One photo plus the add cell gives 2.
		assertEquals(2, grid().getAdapter().getCount());

		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File file = new File(context.getFilesDir(), name);
			Files.write(file.toPath(), new byte[] { 1 });
			media.images.add(file.getAbsolutePath());
		}
		tapAddCell();
		clickText(main, "打开相册");
		Intent album = nextStarted(main);
		// The album is opened with one photo already in the grid, and the screen passes 7 as the
		// selection limit.
		assertEquals(7, album.getIntExtra("max_select_count", 0));
		ImageSelectUtilActivity select = open(ImageSelectUtilActivity.class, album).get();
		GridView images = select.findViewById(R.id.grid);
		images.performItemClick(images.getChildAt(0), 0, 0);
		images.performItemClick(images.getChildAt(1), 1, 1);
		select.findViewById(R.id.commit).performClick();
		// The selector's result code and intent are relayed to the main screen by hand, like the
		// place picker's.
		shadowOf(main).receiveResult(album, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		shoot("录像");
		// One photo, two album images and one video make four media, plus the add cell, so 5.
		assertEquals(5, grid().getAdapter().getCount());

		grid().getChildAt(0).findViewById(R.id.delete_iv).performClick();
		// Deleting the cell whose file the app created removes that file from disk as well.
		assertFalse(photo.exists());
		assertEquals(4, grid().getAdapter().getCount());
	}

	@Test
	public void sendFilesTheReportClearsTheFormAndQueuesTheMedia() throws IOException {
		openTab();
		lookUp("12345");
		((Spinner) v(R.id.illegal_type_sp)).setSelection(2);
		type(R.id.reason, "超载运输");
		File photo = shoot("拍照");
		String time = text(R.id.illegal_time_et);
		send();
		waitForText(main, "上报成功!");

		JsonObject report = lastReport();
		assertEquals("鄂A12345", report.get("vehicleNo").getAsString());
		// The number the screen sends for spinner index 2.
		assertEquals(13, report.get("eventType").getAsInt());
		assertEquals("密闭", report.get("unclosedTypeStr").getAsString());
		assertEquals("江汉区", report.get("regionName").getAsString());
		// The form's "yyyy-MM-dd HH:mm" text is sent with a T in place of the space and ":00"
		// seconds appended, e.g. "… 09:30" becomes "…T09:30:00".
		assertEquals(time.replace(' ', 'T') + ":00", report.get("eventTime").getAsString());
		assertEquals("zhangwei", report.get("CreateUser").getAsString());
		// Concatenating both fields and comparing with "" checks that the plate and the reason
		// were both cleared.
		assertEquals("", text(R.id.et_car_num) + text(R.id.reason));
		// Only the add cell is left after a successful send.
		assertEquals(1, grid().getAdapter().getCount());
		List<DatabaseEnfroce> queued = queue();
		assertEquals(1, queued.size());
		// The queued row ties the new report's server id to the local photo path.
		assertEquals(report.get("id").getAsInt(), queued.get(0).enfroceId);
		assertEquals(photo.getAbsolutePath(), queued.get(0).fileName);
		startedUploader();
	}

	@Test
	public void aRunningUploaderIsHandedEachFileAtItsSavedPlace() throws IOException {
		openTab();
		List<DatabaseEnfroce> handed = runningUploader();
		lookUp("12345");
		type(R.id.reason, "超载运输");
		shoot("拍照");
		shoot("拍照");
		send();
		waitForText(main, "上报成功!");
		assertEquals(2, handed.size());
		// Two shots give two handed entries, and they carry the same places as the rows saved in
		// the queue.
		assertEquals(places(queue()), places(handed));
	}

	@Test
	public void refusedReportKeepsItsMediaInTheGrid() throws IOException {
		openTab();
		lookUp("12345");
		type(R.id.reason, "超载运输");
		shoot("拍照");
		String time = text(R.id.illegal_time_et);
		// With the time cleared the server refuses the report, which is how this test forces a
		// refusal.
		type(R.id.illegal_time_et, "");
		send();
		waitForText(main, "参数输入错误!");
		// The photo and the add cell are still there, nothing is queued and no uploader is
		// started.
		assertEquals(2, grid().getAdapter().getCount());
		assertTrue(queue().isEmpty());
		assertNull(shadowOf(main).getNextStartedService());

		type(R.id.illegal_time_et, time);
		send();
		waitForText(main, "上报成功!");
		// After a successful retry the queued row points to the new report's id.
		assertEquals(lastReport().get("id").getAsInt(), queue().get(0).enfroceId);
	}

	@Test
	public void uploadWaitsForWifiThenAttachesTheFilesToTheReport() throws IOException {
		openTab();
		lookUp("12345");
		type(R.id.reason, "超载运输");
		File photo = shoot("拍照");
		send();
		waitForText(main, "上报成功!");
		int id = lastReport().get("id").getAsInt();

		ServiceController<EnforceFileUploadService> mobile = Robolectric.buildService(EnforceFileUploadService.class,
				startedUploader()).create().startCommand(0, 1);
		waitFor("the service to stop", () -> shadowOf(mobile.get()).isStoppedBySelf());
		mobile.destroy();
		assertEquals(1, queue().size());
		assertEquals(0, lastReport().getAsJsonArray("enfattList").size());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes Wi-Fi the active network, then broadcasts the connectivity change so the app
		// starts the uploader again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		ServiceController<EnforceFileUploadService> wifi = Robolectric.buildService(EnforceFileUploadService.class,
				startedUploader()).create().startCommand(0, 2);
		waitFor("the upload", () -> queue().isEmpty());
		wifi.destroy();
		// The local photo is deleted once its upload has emptied the queue.
		assertFalse(photo.exists());

		UserInfoActivity mine = open(UserInfoActivity.class, new Intent(context, UserInfoActivity.class)).get();
		ListView list = mine.findViewById(R.id.list_view);
		waitFor("the reports", () -> list.getChildCount() > 2);
		// Row 0 is the list header, so the search for the report's id starts at row 1.
		int row = 1;
		while (((EnforceDataList) list.getItemAtPosition(row)).id != id) {
			row++;
		}
		list.getChildAt(row).performClick();
		EnforceDetailActivity detail = open(EnforceDetailActivity.class, nextStarted(mine)).get();
		GridView files = detail.findViewById(R.id.img_grid);
		assertEquals(1, files.getAdapter().getCount());
		String url = ((EnfattData) files.getAdapter().getItem(0)).attachmentHttpUrl;
		// The attachment now links to a file the backend stored under its /files/up1_ prefix.
		assertTrue(url, url.startsWith(BackendServer.start() + "/files/up1_"));
	}
}

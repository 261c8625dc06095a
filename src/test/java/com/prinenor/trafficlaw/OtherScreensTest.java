/*
 * Robolectric tests that open screens nothing else starts, each by an intent carrying only the
 * extras that screen reads, after logging in and letting the first location fix load the
 * dictionary. Screens are checked against the in-process BackendServer, whose JSON db the tests
 * read and sometimes edit before a screen opens, so the screen loads the edited state. The
 * report-form helpers drive its media grid: the last cell adds media, the camera or album answer
 * is delivered with receiveResult, and the title's right text sends. Uploads, refused reports and
 * retries are then checked through the files each report lists.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.enforce.EnforceDataList;
import com.prinenor.trafficlaw.role.RoleCheckFakeTempActivity;
import com.prinenor.trafficlaw.view.MyProgressDialog;

import backend.BackendServer;

/** The screens nothing in the app starts, opened by intent with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestBase {

	/**
	 * Formatted once, when the class loads, in the default time zone; callers add " 00:00" and "
	 * 23:59" to it to build today's window.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Logs in and lets the first fix load the dictionary, as the main screen would. */
	private void loginWithDictionary() {
		// Only the intent the login screen started is taken; the main screen itself is never
		// opened.
		nextStarted(login());
		// This is the same point that the fake-check map later expects its circle at.
		giveLocation(context, 30.5800, 114.2700);
		// The dictionary arrives asynchronously after the fix, and screens that show report
		// reasons read it from MyApplication, so nothing is opened before it is set.
		waitFor("the dictionary", () -> MyApplication.getApp().getDictData() != null);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass fills in the component, so callers pass only the extras; get() returns the
		// activity from the controller that open returns.
		return open(type, intent.setClass(context, type)).get();
	}

	private static JsonArray reports() {
		// Gson's getAsJsonArray hands back the db's own array, so adding to it changes what the
		// server serves.
		return BackendServer.db().getAsJsonArray("reports");
	}

	/** Taps the row and returns the report the detail screen it opens is given. */
	private static EnforceDataList openRow(ListView list, int position) {
		// Child 0 is a header, so position 1 is the first report row; the loops over
		// getItemAtPosition start at 1 for the same reason.
		list.getChildAt(position).performClick();
		Intent detail = nextStarted((Activity) list.getContext());
		assertEquals(EnforceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the report as JSON in "data", decoded here so callers can
		// compare its id.
		return new Gson().fromJson(detail.getStringExtra("data"), EnforceDataList.class);
	}

	@Test
	public void carDetailShowsTheVehicleAndItsReportsWithTheirReasons() {
		loginWithDictionary();
		// The first seeded vehicle, passed as its stored JSON.
		String vehicle = BackendServer.db().getAsJsonArray("vehicles").get(0).toString();
		CarDetailActivity screen = start(CarDetailActivity.class, new Intent().putExtra("data", vehicle));
		// The header count appears once the vehicle's reports load; this vehicle has 4 seeded
		// reports.
		waitForText(screen, "上报记录 4次");
		assertEquals("车牌号 : 鄂A12345", text(screen, R.id.tv_handle));
		// ViewHandle expands the panel whose content holds the company, owner and phone lines.
		screen.findViewById(R.id.ViewHandle).performClick();
		assertTrue(texts(screen.findViewById(R.id.ViewContent))
				.containsAll(Arrays.asList("所属公司 : 武汉江城渣土运输有限公司", "车主姓名 : 王建国", "联系电话 : 13971100001")));

		ListView list = screen.findViewById(R.id.list_view);
		assertEquals(4, rows(list));
		assertEquals(Arrays.asList("鄂A12345", "未密闭运输", "武汉市江汉区建设大道568号", "武汉江城渣土运输有限公司"), texts(list.getChildAt(1)));
		assertEquals(1, openRow(list, 1).id);
	}

	@Test
	public void carDetailLoadsTheNextPageOnScrollAndRefreshesFromTheFirst() {
		loginWithDictionary();
		// Worked: 4 seeded reports plus 14 copies make 18, the first page stops at 15, and
		// scrolling to the end loads the other 3, so the header reads 15 and then 18.
		for (int i = 0; i < 14; i++) {
			// deepCopy lets the id and time change without touching report 0, which belongs to
			// this vehicle, as the rising count shows.
			JsonObject copy = reports().get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", 100 + i);
			// The copies are dated long before the seeded reports, so the seeded report with id 1
			// stays first after the refresh.
			copy.addProperty("eventTime", "2020-01-01T08:00:00");
			reports().add(copy);
		}
		String vehicle = BackendServer.db().getAsJsonArray("vehicles").get(0).toString();
		CarDetailActivity screen = start(CarDetailActivity.class, new Intent().putExtra("data", vehicle));
		waitForText(screen, "上报记录 15次");
		ListView list = screen.findViewById(R.id.list_view);
		scrollToEnd(list);
		waitForText(screen, "上报记录 18次");

		// Back at the top, a 400px downward drag pulls to refresh, which reloads only the first
		// page, so the count drops back to 15.
		list.setSelection(0);
		idle();
		drag(list, 10, 10, 0, 400);
		waitForText(screen, "上报记录 15次");
		assertEquals(1, ((EnforceDataList) list.getItemAtPosition(1)).id);
	}

	@Test
	public void illegalListShowsThePagedReportsOfItsTimeWindow() {
		loginWithDictionary();
		// A window from 2000 to the end of today covers every report; the second page must bring
		// the rows up to the db's full count.
		IllegalListByTimeActivity all = start(IllegalListByTimeActivity.class,
				new Intent().putExtra("starttime", "2000-01-01 00:00").putExtra("endtime", TODAY + " 23:59"));
		ListView list = all.findViewById(R.id.list_view);
		waitFor("the first page", () -> rows(list) == 15);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(list) == reports().size());

		IllegalListByTimeActivity today = start(IllegalListByTimeActivity.class,
				new Intent().putExtra("starttime", TODAY + " 00:00").putExtra("endtime", TODAY + " 23:59"));
		ListView todays = today.findViewById(R.id.list_view);
		waitFor("today's reports", () -> rows(todays) > 0);
		assertEquals("车辆违章信息", text(today, R.id.title_center_text));
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 1; i <= rows(todays); i++) {
			ids.add(((EnforceDataList) todays.getItemAtPosition(i)).id);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 19)), new HashSet<Integer>(ids));
		List<String> row = texts(todays.getChildAt(1));
		assertEquals(Arrays.asList("鄂A12345", "未密闭运输"), row.subList(0, 2));
		assertEquals("武汉市江汉区建设大道568号", row.get(3));
		assertEquals(1, openRow(todays, 1).id);
	}

	@Test
	public void vehicleSimpleDetailShowsItsRowsAndOpensDetailAndTrackWithoutData() {
		loginWithDictionary();
		// With no extras, the screen still shows its built-in rows, and the detail and track
		// intents it starts carry no extras either.
		VehicleSimpleDetailActivity screen = start(VehicleSimpleDetailActivity.class, new Intent());
		assertTrue(texts(screen.findViewById(R.id.list_view)).containsAll(Arrays.asList("车牌号 :", "鄂A123456", "车辆颜色 :", "黑色")));
		clickText(screen, "车辆详情");
		Intent detail = nextStarted(screen);
		assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNull(detail.getExtras());
		clickText(screen, "轨迹");
		Intent track = nextStarted(screen);
		assertEquals(HistoryMapActivity.class.getName(), track.getComponent().getClassName());
		assertNull(track.getExtras());
		// Opening the detail intent as it was started, without a plate, gives the placeholder
		// title.
		VehicleDetailActivity opened = open(VehicleDetailActivity.class, detail).get();
		assertEquals("车牌未录入", text(opened, R.id.title_center_text));
	}

	@Test
	public void licenseListAsksTheServerAndKeepsItsList() {
		loginWithDictionary();
		LicenseNumberListActivity screen = start(LicenseNumberListActivity.class, new Intent());
		// Before the reply arrives, the window shows only the title and the button text.
		assertEquals(Arrays.asList("路检牌号查询", "查询"), texts(screen.getWindow().getDecorView()));
		// The adapter field is set only once the server answers, and nothing new is drawn, so it
		// is read by reflection.
		waitFor("the reply", () -> ReflectionHelpers.getField(screen, "mLicenseListAdapter") != null);
	}

	// ---- TakeEvidenceActivity, the older report form ----

	private TakeEvidenceActivity reportForm() {
		loginWithDictionary();
		// Registers the test media provider under the MediaStore authority, and makes the capture
		// action resolvable, before the form opens.
		Robolectric.setupContentProvider(ReportTest.Media.class, MediaStore.AUTHORITY);
		cameraFor(MediaStore.ACTION_IMAGE_CAPTURE);
		return start(TakeEvidenceActivity.class, new Intent());
	}

	private static GridView grid(Activity form) {
		// Runs pending work first so the grid reflects the adapter's latest cells.
		idle();
		return form.findViewById(R.id.image_grid);
	}

	private static Intent addMedia(Activity form, String choice) {
		GridView grid = grid(form);
		// The last grid cell is always the add cell.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_image).performClick();
		idle();
		clickText(form, choice);
		return nextStarted(form);
	}

	/** 拍照: the camera answers OK, with the file it was given written or not there yet. */
	private static File shoot(Activity form, boolean written) throws IOException {
		Intent camera = addMedia(form, "拍照");
		// The form names the photo file through EXTRA_OUTPUT; passing written=false simulates a
		// camera that answers OK without writing it.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (written) {
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		} else {
			file.delete();
		}
		// The answer carries an empty intent, so the form has only the file it named.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		return file;
	}

	private static void send(Activity form) {
		form.findViewById(R.id.title_right_text).performClick();
		idle();
	}

	private static List<String> attachments(JsonObject report) {
		List<String> urls = new ArrayList<String>();
		for (JsonElement e : report.getAsJsonArray("enfattList")) {
			urls.add(e.getAsJsonObject().get("attachmentUrl").getAsString());
		}
		return urls;
	}

	@Test
	public void reportFormUploadsItsMediaThenFilesTheReportWithTheirUrls() throws IOException {
		TakeEvidenceActivity form = reportForm();
		type(form, R.id.et_car_num, "12345");
		((Spinner) form.findViewById(R.id.illegal_type_sp)).setSelection(2);
		File photo = shoot(form, true);
		File picked = new File(context.getFilesDir(), "album.jpg");
		Files.write(picked.toPath(), new byte[] { 4, 5 });
		Intent album = addMedia(form, "打开相册");
		// With one photo already in the grid, the album picker is allowed 7 more.
		assertEquals(7, album.getIntExtra("max_select_count", 0));
		shadowOf(form).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picked.getPath()))));
		// The 3 cells are the photo, the album picture and the add cell.
		assertEquals(3, grid(form).getAdapter().getCount());

		// With media too, the owner and the party come first.
		send(form);
		// The owner check fails before any upload starts, so no progress dialog is ever created.
		assertTrue(shows(form, "车主不能为空!"));
		assertNull(ReflectionHelpers.getField(form, "mMyProgressDialog"));
		type(form, R.id.the_owner, "王建国");
		type(form, R.id.et_litigant, "王建国");
		send(form);
		MyProgressDialog progress = ReflectionHelpers.getField(form, "mMyProgressDialog");
		assertTrue(progress.isShowing());
		waitForText(form, "上报成功!");
		assertFalse(progress.isShowing());
		// The dialog's last text names the second upload, showing the uploads ran one after
		// another.
		assertEquals(Arrays.asList("开始上传第2张"), texts(progress.getWindow().getDecorView()));
		JsonObject report = lastReport();
		// The typed "12345" is filed under the form's default "鄂A" prefix.
		assertEquals("鄂A12345", report.get("vehicleNo").getAsString());
		assertEquals(13, report.get("eventType").getAsInt());
		String base = BackendServer.start();
		// The server stores uploads as up<n>_<name>, where n counts uploads, so the photo is up1
		// and the album picture up2.
		assertEquals(Arrays.asList(base + "/files/up1_" + photo.getName(), base + "/files/up2_album.jpg"), attachments(report));
		// After filing, the camera file is deleted but the album original is kept, and the grid
		// returns to just its add cell.
		assertFalse(photo.exists());
		assertTrue(picked.exists());
		assertEquals(1, grid(form).getAdapter().getCount());
	}

	@Test
	public void reportWithoutMediaChecksPlateOwnerPartyAndPlaceFirst() {
		TakeEvidenceActivity form = reportForm();
		// Used at the end to show that no failed check filed anything.
		int before = reports().size();
		// take_details with an empty plate only prompts for one.
		form.findViewById(R.id.take_details).performClick();
		assertTrue(shows(form, "请输入车牌号!"));
		send(form);
		assertTrue(shows(form, "车牌号不能为空!"));
		type(form, R.id.et_car_num, "12");
		form.findViewById(R.id.take_details).performClick();
		assertTrue(shows(form, "不符合规则的车牌号!"));
		send(form);
		assertTrue(shows(form, "车主不能为空!"));
		type(form, R.id.the_owner, "王建国");
		send(form);
		assertTrue(shows(form, "当事人不能为空!"));
		type(form, R.id.et_litigant, "王建国");
		// The place field is cleared so its check is reached; the form otherwise has it filled.
		type(form, R.id.illegal_place_et, "");
		send(form);
		assertTrue(shows(form, "违法地点不能为空!"));
		// Lets any stray request finish before the reports are counted.
		settle();
		assertEquals(before, reports().size());

		type(form, R.id.et_car_num, "12345");
		form.findViewById(R.id.take_details).performClick();
		// The details screen is given only the prefixed plate, as JSON.
		assertEquals("{\"vehicleNo\":\"鄂A12345\"}", nextStarted(form).getStringExtra("data"));
		type(form, R.id.illegal_place_et, "武汉市江汉区新华路218号");
		send(form);
		waitForText(form, "上报成功!");
		assertEquals("王建国", lastReport().get("vehicleOwner").getAsString());
		assertEquals("武汉市江汉区新华路218号", lastReport().get("eventAddr").getAsString());
	}

	@Test
	public void refusedReportKeepsTheUploadedUrlsForTheNextSend() throws IOException {
		TakeEvidenceActivity form = reportForm();
		type(form, R.id.et_car_num, "12345");
		type(form, R.id.the_owner, "王建国");
		type(form, R.id.et_litigant, "王建国");
		File photo = shoot(form, true);
		String time = text(form, R.id.illegal_time_et);
		// An empty time makes the server refuse the report after the photo has already uploaded
		// and been deleted.
		type(form, R.id.illegal_time_et, "");
		send(form);
		waitForText(form, "参数输入错误!");
		assertFalse(photo.exists());
		assertEquals(1, grid(form).getAdapter().getCount());

		// The resend reuses the stored up1 URL rather than uploading again, as the missing file
		// would not allow.
		type(form, R.id.illegal_time_et, time);
		send(form);
		waitFor("the report", () -> lastReport().get("vehicleNo").getAsString().equals("鄂A12345"));
		assertEquals(Arrays.asList(BackendServer.start() + "/files/up1_" + photo.getName()), attachments(lastReport()));
	}

	@Test
	public void failedUploadIsMarkedAndItsRetryAttachesItToTheFiledReport() throws IOException {
		TakeEvidenceActivity form = reportForm();
		type(form, R.id.et_car_num, "12345");
		type(form, R.id.the_owner, "王建国");
		type(form, R.id.et_litigant, "王建国");
		// The photo is missing, so its upload fails; the report is filed anyway without
		// attachments and the cell shows its retry icon.
		File photo = shoot(form, false);
		send(form);
		waitForText(form, "上报成功!");
		JsonObject report = lastReport();
		assertEquals("鄂A12345", report.get("vehicleNo").getAsString());
		assertTrue(attachments(report).isEmpty());
		View reload = grid(form).getChildAt(0).findViewById(R.id.reload);
		assertEquals(View.VISIBLE, reload.getVisibility());

		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Retrying after the file exists uploads it and attaches it to the report already filed,
		// which is the same db object held in report.
		reload.performClick();
		assertTrue(shows(form, "正在上传..."));
		waitFor("the retry", () -> grid(form).getAdapter().getCount() == 1);
		// The marked cell's view, now the add cell, shows no retry icon.
		assertEquals(View.GONE, grid(form).getChildAt(0).findViewById(R.id.reload).getVisibility());
		assertEquals(Arrays.asList(BackendServer.start() + "/files/up1_" + photo.getName()), attachments(report));
		assertFalse(photo.exists());

		File next = shoot(form, true);
		send(form);
		// Compared by identity: a newly filed report is a new object appended to the db.
		waitFor("the next report", () -> lastReport() != report);
		// The server's upload counter goes on, so the next file is up2.
		assertEquals(Arrays.asList(BackendServer.start() + "/files/up2_" + next.getName()), attachments(lastReport()));
	}

	// ---- RoleCheckFakeTempActivity ----

	private RoleCheckFakeTempActivity fakeCheckMap() {
		loginWithDictionary();
		RoleCheckFakeTempActivity screen = start(RoleCheckFakeTempActivity.class, new Intent());
		// Waits for the reverse-geocoded address of the first fix.
		waitFor("my address", () -> text(screen, R.id.my_address).equals(MY_ADDRESS));
		return screen;
	}

	@Test
	public void fakeCheckMapCentresOnMeAndItsControlsZoomPanAndSwitch() {
		RoleCheckFakeTempActivity screen = fakeCheckMap();
		MapView map = screen.findViewById(R.id.main_map);
		assertEquals("一键查伪", text(screen, R.id.title_center_text));
		assertAt(30.58, 114.27, circle(map));
		// Worked: the map starts at zoom 13; one zoom-in and two zoom-outs give 13 + 1 - 2 = 12.
		assertEquals(13, camera(map).zoom, 0);
		screen.findViewById(R.id.location_zoomin).performClick();
		idle();
		screen.findViewById(R.id.location_zoomout).performClick();
		screen.findViewById(R.id.location_zoomout).performClick();
		idle();
		assertEquals(12, camera(map).zoom, 0);
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));

		// Dragging 80px down moves the centre north, which triggers an address lookup for the new
		// centre and moves the circle with it.
		drag(map, 10, 10, 0, 80);
		waitFor("the dragged centre's address", () -> text(screen, R.id.my_address).endsWith("附近"));
		LatLng centre = camera(map).target;
		assertTrue(centre.latitude > 30.58);
		assertAt(centre.latitude, centre.longitude, circle(map));
		// location_user returns both the address and the circle to the fix.
		screen.findViewById(R.id.location_user).performClick();
		idle();
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, circle(map));

		CompoundButton red = screen.findViewById(R.id.red_light_sbtn), yellow = screen.findViewById(R.id.yellow_light_sbtn),
				green = screen.findViewById(R.id.green_light_sbtn);
		// Turning green on disables red and yellow; turning it off again enables them.
		green.performClick();
		assertFalse(red.isEnabled() || yellow.isEnabled());
		green.performClick();
		assertTrue(red.isEnabled() && yellow.isEnabled());
		screen.findViewById(R.id.btn_set).performClick();
		settle();
		// btn_set starts no screen.
		assertNull(nextStarted(screen));
		screen.findViewById(R.id.ViewHandle).performClick();
		assertEquals("点击此处展开", text(screen, R.id.tv_handle));
	}

	@Test
	public void fakeCheckPlaceSearchMovesTheCircleAndMyLocationBringsItBack() {
		RoleCheckFakeTempActivity screen = fakeCheckMap();
		// Runs the place-search routine that AppTestBase shares with other map screens.
		placeSearchMovesTheCircleAndMyLocationBringsItBack(screen);
	}
}

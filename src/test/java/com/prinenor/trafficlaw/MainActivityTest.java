/*
 * Tests MainActivity, opened by explicit intent after a login, with native graphics so the map
 * view lays out and draws. Vehicle markers are read from the map, and each marker's vehicle comes
 * by reflection from a "Data" field on its attached object. Marker counts, the circle and the
 * camera show which point and radius were last queried against BackendServer. Further tests follow
 * the bottom panel into the report form, the time-range search and the query centre. Outcomes are
 * judged from shown text, started intents, the backend's stored reports and the local upload
 * queue.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.data.RangHistoryCircleIntentData;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;
import com.prinenor.trafficlaw.service.EnforceFileUploadService;

import backend.BackendServer;

/** MainActivity (started by intent): its map, its bottom panel, the report form and the query centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

	/**
	 * The nine plates the backend returns within 2500 m of the first fix at 30.58, 114.27. The map
	 * test compares the plates on the markers against this set.
	 */
	private static final Set<String> AROUND_ME = new HashSet<String>(Arrays.asList("鄂A12345", "鄂A23456", "鄂A36988",
			"鄂A51762", "鄂A67321", "鄂A12366", "鄂A58826", "鄂A46520", "鄂A90352"));

	/**
	 * Logs in first, then opens MainActivity directly. It waits until the first radius query has
	 * answered with nine vehicles, so every caller starts from a populated map.
	 */
	private MainActivity openMain() {
		nextStarted(login());
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class)).get();
		waitForText(main, "半径2500米内有9辆车");
		return main;
	}

	private static GpsStatusInfoReturn data(Marker marker) {
		// Returns null for a marker whose object carries no vehicle. There are ten markers for
		// nine vehicles, so callers skip the null.
		return ReflectionHelpers.getField(marker.getObject(), "Data");
	}

	/**
	 * Throws AssertionError carrying the plate, so a missing vehicle fails the test with its
	 * number.
	 */
	private static Marker markerOf(MainActivity main, String plate) {
		for (Marker marker : markers((MapView) main.findViewById(R.id.main_map))) {
			if (data(marker) != null && data(marker).VehicleNo.equals(plate)) {
				return marker;
			}
		}
		throw new AssertionError(plate);
	}

	/** Ticks the dialog's 不再弹出提示框 box. */
	private static void tickDialogBox() {
		// A dialog lives in its own window, so the activity's view tree cannot reach it. This
		// walks every root view WindowManagerGlobal knows and clicks the box in whichever one is
		// shown.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View box = windows.getRootView(name).findViewById(R.id.checkbox_extra);
			if (box != null && box.isShown()) {
				box.performClick();
			}
		}
	}

	/**
	 * The panel's second option enlarges it: the top frame grows past the bottom one and the time
	 * options replace the main options. The first back collapses the panel and restores equal
	 * heights without finishing. Only the second back asks to quit.
	 */
	@Test
	public void mainScreenOpensUserInfoAndBackFoldsThePanelThenAsksToQuit() {
		MainActivity main = openMain();
		assertEquals("城市执法", text(main, R.id.title_center_text));
		assertFalse(shows(main, "去设置"));
		main.findViewById(R.id.title_right_iv).performClick();
		assertEquals(UserInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		View top = main.findViewById(R.id.frame_top), bottom = main.findViewById(R.id.frame_bottom);
		main.findViewById(R.id.illegal_layout).performClick();
		assertTrue(shows(main, "14天") && !shows(main, "现场执法"));
		assertTrue(top.getLayoutParams().height > bottom.getLayoutParams().height);
		back(main);
		assertTrue(shows(main, "现场执法") && !shows(main, "14天"));
		assertEquals(top.getLayoutParams().height, bottom.getLayoutParams().height);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(shows(main, "确定退出城市执法?"));
		clickText(main, "确定");
		assertTrue(main.isFinishing());
	}

	/**
	 * GPS is turned off before the activity opens, so the prompt shows at start. Ticking the box
	 * before going to settings must stop the prompt in a second, separate MainActivity, so the
	 * choice is kept beyond one activity.
	 */
	@Test
	public void gpsOffAsksToOpenTheSettingsUntilToldNotTo() {
		nextStarted(login());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class)).get();
		assertTrue(shows(main, "gps未开启,为确保定位准确性，请设置开启GPS!"));
		tickDialogBox();
		clickText(main, "去设置");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());
		MainActivity again = open(MainActivity.class, new Intent(context, MainActivity.class)).get();
		assertFalse(shows(again, "去设置"));
	}

	/**
	 * Each marker's rotateAngle is exactly the negative of its vehicle's Direction. Tapping
	 * 114.285 moves both the circle and the app's stored map point there. The reply has eight
	 * vehicles, so nine markers remain. The zoom buttons step the camera by one level: 13 to 14
	 * and back to 13. The locate button queries the fix again and moves the camera back onto it.
	 */
	@Test
	public void homeMapShowsTheVehiclesAroundMeAndATapQueriesAroundThatPoint() {
		MainActivity main = openMain();
		MapView map = main.findViewById(R.id.main_map);
		assertEquals("武汉市江汉区新华路", text(main, R.id.my_address));
		assertEquals("9", text(main, R.id.car_num));
		assertAt(30.58, 114.27, circle(map), 1e-4);
		Set<String> plates = new HashSet<String>();
		for (Marker marker : markers(map)) {
			if (data(marker) != null) {
				plates.add(data(marker).VehicleNo);
				assertEquals(-data(marker).Direction, (float) ReflectionHelpers.getField(marker, "rotateAngle"), 0);
			}
		}
		assertEquals(AROUND_ME, plates);
		assertEquals(10, markers(map).size());

		tapAt(map, new LatLng(30.58, 114.285));
		waitForText(main, "半径2500米内有8辆车");
		waitForText(main, "武汉市江汉区江汉路118号附近");
		assertAt(30.58, 114.285, circle(map), 1e-4);
		assertAt(30.58, 114.285, MyApplication.getApp().getMainMapFmPoint(), 1e-4);
		assertEquals(9, markers(map).size());

		main.findViewById(R.id.location_zoomin).performClick();
		idle();
		assertEquals(14, camera(map).zoom, 0);
		main.findViewById(R.id.location_zoomout).performClick();
		idle();
		assertEquals(13, camera(map).zoom, 0);

		main.findViewById(R.id.location_user).performClick();
		waitForText(main, "半径2500米内有9辆车");
		assertEquals("武汉市江汉区新华路", text(main, R.id.my_address));
		assertAt(30.58, 114.27, circle(map), 1e-4);
		assertAt(30.58, 114.27, camera(map).target, 1e-4);
	}

	/**
	 * First waits until the fragment's request queue has no requests in flight, so a late reply to
	 * the opening query cannot overwrite the reply for the new fix. The fix at 30.40, 114.00 has
	 * no vehicles, which leaves a single marker with no vehicle. Once a point is tapped, a new fix
	 * no longer requeries: the count and the circle stay on the tapped point.
	 */
	@Test
	public void newFixesMoveTheCircleAndRequeryUntilAPointIsTapped() {
		MainActivity main = openMain();
		MapView map = main.findViewById(R.id.main_map);
		Object queue = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mMainMapFragment"), "mQueue");
		waitFor("the first replies", () -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
		giveLocation(context, 30.60, 114.30);
		waitForText(main, "半径2500米内有4辆车");
		assertEquals("武汉市江岸区三阳路", text(main, R.id.my_address));
		assertAt(30.60, 114.30, circle(map), 1e-4);
		giveLocation(context, 30.40, 114.00);
		waitForText(main, "半径2500米内有0辆车");
		assertEquals(1, markers(map).size());

		tapAt(map, new LatLng(30.58, 114.27));
		waitForText(main, "半径2500米内有9辆车");
		giveLocation(context, 30.60, 114.30);
		settle();
		assertTrue(shows(main, "半径2500米内有9辆车"));
		assertAt(30.58, 114.27, circle(map), 1e-4);
	}

	/**
	 * Tapping at the vehicle's own coordinates opens its info window. The shown time is compared
	 * through clock() applied to the same GpsTime. OK starts the detail screen with a JSON extra
	 * of plate and device number.
	 */
	@Test
	public void vehicleMarkerShowsItsVehicleAndOkOpensTheDetail() {
		MainActivity main = openMain();
		MapView map = main.findViewById(R.id.main_map);
		GpsStatusInfoReturn vehicle = data(markerOf(main, "鄂A51762"));
		tapAt(map, new LatLng(vehicle.Lat, vehicle.Lon));
		String time = clock(vehicle.GpsTime);
		for (String shown : new String[] {"鄂A51762", "状态 : 行驶", "里程 : 2013/km", "速度 : 68km/h", "油量 : 62L", time, "武汉市江汉区新华路218号"}) {
			assertTrue(shown, shows(main, shown));
		}
		clickText(main, "确定");
		Intent detail = nextStarted(main);
		assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("{\"vehicleNo\":\"鄂A51762\",\"deviceNo\":\"013871000004\"}", detail.getStringExtra("data"));
	}

	/**
	 * Row 1 is the second vehicle. Its cells run as: plate, time, heading, sealed state, address,
	 * and the track link. Clicking the row starts the detail screen with that vehicle's JSON.
	 */
	@Test
	public void countOpensTheListOfTheVehiclesOnTheMap() {
		MainActivity main = openMain();
		main.findViewById(R.id.car_num_layout).performClick();
		RangeCarListActivity list = follow(main, RangeCarListActivity.class);
		ListView rows = list.findViewById(R.id.list_view);
		assertEquals(9, rows.getCount());
		View row = rows.getChildAt(1);
		String time = clock(data(markerOf(main, "鄂A23456")).GpsTime);
		assertEquals(Arrays.asList("鄂A23456", time, "东南", "未密闭", "武汉市江汉区唐家墩路与发展大道交汇处", "轨迹"), texts(row));
		rows.performItemClick(row, 1, 1);
		assertEquals("{\"vehicleNo\":\"鄂A23456\",\"deviceNo\":\"013871000002\"}", nextStarted(list).getStringExtra("data"));
	}

	@Test
	public void bottomPanelOpensTheFormTheTimeSearchAroundTheMapPointAndTheQueryCentre() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.report_layout).performClick();
		assertEquals(CreateEnforceActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.info_layout).performClick();
		assertEquals(QueryInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		main.findViewById(R.id.illegal_layout).performClick();
		main.findViewById(R.id.query_btn).performClick();
		Intent search = nextStarted(main);
		RangHistoryCircleIntentData data = (RangHistoryCircleIntentData) search.getSerializableExtra("data");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// With the default option, the search window is exactly one hour: 3,600,000 ms between end
		// and start at minute precision. It is centred on the first fix with radius 2500.
		assertEquals(60 * 60 * 1000L, format.parse(data.EventEndTime).getTime() - format.parse(data.EventStartTime).getTime());
		assertAt(30.58, 114.27, new LatLng(data.Lat, data.Lon), 1e-4);
		assertEquals(2500, data.Radius, 0);
		RangeHistoryVehicleActivity seen = open(RangeHistoryVehicleActivity.class, search).get();
		waitForText(seen, "鄂A23456");

		// The custom option with no time picked refuses to search. Selecting another option and
		// then the custom one again before picking fills the field, and the picked value becomes
		// the search start.
		main.findViewById(R.id.rb_6).performClick();
		pickTime(false);
		main.findViewById(R.id.query_btn).performClick();
		assertTrue(shows(main, "请设置时间区域!"));
		main.findViewById(R.id.rb_2).performClick();
		main.findViewById(R.id.rb_6).performClick();
		pickTime(true);
		assertEquals("2024-06-03 09:30", text(main, R.id.et_custom));
		main.findViewById(R.id.query_btn).performClick();
		data = (RangHistoryCircleIntentData) nextStarted(main).getSerializableExtra("data");
		assertEquals("2024-06-03 09:30", data.EventStartTime);
	}

	/** Opens the report form from the bottom panel once the dictionary is in. */
	private CreateEnforceActivity openForm() {
		MainActivity main = openMain();
		waitFor("the dictionary", () -> MyApplication.getApp().getDictData() != null);
		main.findViewById(R.id.report_layout).performClick();
		return follow(main, CreateEnforceActivity.class);
	}

	/** Types the plate and leaves the field, which looks the vehicle up. */
	private static void plate(CreateEnforceActivity form, String number) {
		// The wait uses the enforcing officer's field becoming non-empty as the sign that the
		// lookup reply has been applied.
		form.findViewById(R.id.et_car_num).requestFocus();
		type(form, R.id.et_car_num, number);
		form.findViewById(R.id.reason).requestFocus();
		waitFor("the vehicle", () -> text(form, R.id.law_person).length() > 0);
	}

	/** 拍照 from the grid's add cell: the camera app writes the file the form asked for. */
	private File shoot(CreateEnforceActivity form) throws Exception {
		// Registers ReportTest.Media under the MediaStore authority and makes an app answer
		// ACTION_IMAGE_CAPTURE. The grid's last cell is the add cell. One byte is written to the
		// EXTRA_OUTPUT path before RESULT_OK is delivered, so the form finds a file there.
		Robolectric.setupContentProvider(ReportTest.Media.class, MediaStore.AUTHORITY);
		cameraFor(MediaStore.ACTION_IMAGE_CAPTURE);
		GridView grid = form.findViewById(R.id.image_grid);
		idle();
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_image).performClick();
		idle();
		clickText(form, "拍照");
		Intent shot = nextStarted(form);
		File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(file.toPath(), new byte[] {1});
		shadowOf(form).receiveResult(shot, Activity.RESULT_OK, new Intent());
		idle();
		return file;
	}

	/**
	 * The plate lookup fills the colour, brand, owner, party, company, officer and load rows.
	 * Typing only digits still files a full plate, which shows the form adds the prefix.
	 */
	@Test
	public void reportFormLooksUpThePlateTakesAPlaceAndAPhotoAndFilesTheReport() throws Exception {
		CreateEnforceActivity form = openForm();
		plate(form, "12345");
		assertEquals(Arrays.asList("黄色", "东风", "王建国", "王建国", "武汉江城渣土运输有限公司", "张伟", "15.5"),
				Arrays.asList(text(form, R.id.vehicle_color), text(form, R.id.vehicle_brand), text(form, R.id.the_owner),
						text(form, R.id.et_litigant), text(form, R.id.company_name), text(form, R.id.law_person), text(form, R.id.load)));
		// A vehicle the server knows only by its state leaves the rows and the load as they are.
		vehicle("鄂A12366").remove("Vehicle");
		// With the Vehicle object removed from the backend record, the lookup for 12366 leaves the
		// load from the previous vehicle.
		form.findViewById(R.id.et_car_num).requestFocus();
		type(form, R.id.et_car_num, "12366");
		form.findViewById(R.id.reason).requestFocus();
		settle();
		assertEquals("15.5", text(form, R.id.load));
		type(form, R.id.et_car_num, "12345");
		((Spinner) form.findViewById(R.id.illegal_type_sp)).setSelection(2);
		((Spinner) form.findViewById(R.id.closed_state)).setSelection(2);
		((Spinner) form.findViewById(R.id.case_level)).setSelection(1);
		type(form, R.id.reason, "超载运输");

		// The place field starts with the fix's address. The icon opens MapPoiListActivity, and
		// the result of picking row 1 is handed back to the form by hand.
		EditText place = form.findViewById(R.id.illegal_place_et);
		assertEquals("武汉市江汉区新华路218号", place.getText().toString());
		tapIcon(place);
		Intent pick = nextStarted(form);
		MapPoiListActivity places = open(MapPoiListActivity.class, pick).get();
		ListView list = places.findViewById(R.id.listview_poi);
		waitFor("nearby places", () -> list.getChildCount() > 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(form).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("新华路小区", place.getText().toString());
		File photo = shoot(form);
		tapIcon(form.findViewById(R.id.illegal_time_et));
		pickTime(true);
		assertEquals("2024-06-03 09:30", text(form, R.id.illegal_time_et));

		// The spinner positions map to the filed values: illegal type 2 gives eventType 13, closed
		// state 2 gives its string, and level 1 gives its string. The region comes from the place
		// result's "district" extra. The picked time is sent as an ISO value with seconds.
		form.findViewById(R.id.title_right_text).performClick();
		waitForText(form, "上报成功!");
		JsonObject report = lastReport();
		assertEquals("鄂A12345", report.get("vehicleNo").getAsString());
		assertEquals(13, report.get("eventType").getAsInt());
		assertEquals("密闭", report.get("unclosedTypeStr").getAsString());
		assertEquals("较重", report.get("eventRankStr").getAsString());
		assertEquals("新华路小区", report.get("eventAddr").getAsString());
		assertEquals(shadowOf(places).getResultIntent().getStringExtra("district"), report.get("regionName").getAsString());
		assertEquals("2024-06-03T09:30:00", report.get("eventTime").getAsString());
		assertEquals("zhangwei", report.get("CreateUser").getAsString());
		// An empty concatenation proves all three fields were cleared after success.
		assertEquals("", text(form, R.id.et_car_num) + text(form, R.id.reason) + text(form, R.id.the_owner));
		// Exactly one queued row links the new report's id to the photo's absolute path. The
		// upload service is then started.
		List<DatabaseEnfroce> queued = queue();
		assertEquals(1, queued.size());
		assertEquals(report.get("id").getAsInt(), queued.get(0).enfroceId);
		assertEquals(photo.getAbsolutePath(), queued.get(0).fileName);
		assertEquals(EnforceFileUploadService.class.getName(), shadowOf(form).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aRunningUploaderIsHandedEachPhotoAtItsSavedPlace() throws Exception {
		CreateEnforceActivity form = openForm();
		// runningUploader() returns the list that collects what the running uploader is handed.
		// Two photos must arrive there at the same places as the queue's rows.
		List<DatabaseEnfroce> handed = runningUploader();
		plate(form, "12345");
		type(form, R.id.reason, "超载运输");
		shoot(form);
		shoot(form);
		form.findViewById(R.id.title_right_text).performClick();
		waitForText(form, "上报成功!");
		assertEquals(2, handed.size());
		assertEquals(places(queue()), places(handed));
	}

	@Test
	public void reportFormChecksItsFieldsAndARefusedReportKeepsItsPhoto() throws Exception {
		CreateEnforceActivity form = openForm();
		// The count of stored reports is kept so the refused submit below can be shown to add
		// nothing.
		int reports = BackendServer.db().getAsJsonArray("reports").size();
		type(form, R.id.illegal_place_et, "");
		// Each step fills one field and submits, expecting the message for the next empty field.
		// The steps rely on earlier fields staying filled, so their order matters. The place was
		// cleared first so that its check is reached last.
		Object[][] steps = {{R.id.et_car_num, "", "车牌号不能为空!"}, {R.id.et_car_num, "12", "不符合规则的车牌号!"},
				{R.id.et_car_num, "12345", "车主不能为空!"}, {R.id.the_owner, "王建国", "当事人不能为空!"},
				{R.id.et_litigant, "王建国", "事由不能为空!"}, {R.id.reason, "超载运输", "违法地点不能为空!"}};
		for (Object[] step : steps) {
			type(form, (Integer) step[0], (String) step[1]);
			form.findViewById(R.id.title_right_text).performClick();
			assertTrue((String) step[2], shows(form, (String) step[2]));
		}

		type(form, R.id.illegal_place_et, "武汉市江汉区新华路218号");
		shoot(form);
		// With the time cleared, the server refuses the report. Nothing is stored or queued, no
		// upload service starts, and the grid still holds the photo plus the add cell.
		type(form, R.id.illegal_time_et, "");
		form.findViewById(R.id.title_right_text).performClick();
		waitForText(form, "参数输入错误!");
		assertEquals(reports, BackendServer.db().getAsJsonArray("reports").size());
		assertEquals(2, ((GridView) form.findViewById(R.id.image_grid)).getAdapter().getCount());
		assertTrue(queue().isEmpty());
		assertNull(shadowOf(form).getNextStartedService());
	}

	/** The query centre's tab fragment and its list. */
	private static ListView results(QueryInfoActivity query, String fragment) {
		// Reads the tab fragment by its field name; its view must already exist for getView() to
		// return the list.
		return ((Fragment) ReflectionHelpers.getField(query, fragment)).getView().findViewById(R.id.result_list);
	}

	private static void search(QueryInfoActivity query, String text, String shown) {
		type(query, R.id.et_info, text);
		query.findViewById(R.id.query_btn).performClick();
		waitForText(query, shown);
	}

	private QueryInfoActivity openQuery() {
		MainActivity main = openMain();
		main.findViewById(R.id.info_layout).performClick();
		return follow(main, QueryInfoActivity.class);
	}

	@Test
	public void queryCentreFindsVehiclesCompaniesAndDriversAndRowsOpenTheirDetails() {
		// Searching with an empty field only prompts. With the licence spinner at position 1, the
		// number 12088 matches a single vehicle.
		QueryInfoActivity query = openQuery();
		query.findViewById(R.id.query_btn).performClick();
		assertTrue(shows(query, "请输入查询内容!"));

		((Spinner) query.findViewById(R.id.licence_title)).setSelection(1);
		idle();
		search(query, "12088", "共有1个搜索结果");
		row(results(query, "mQueryVehicleFragment"), "鄂B12088").performClick();
		Map<?, ?> vehicle = new Gson().fromJson(nextStarted(query).getStringExtra("data"), Map.class);
		assertEquals(Map.of("vehicleNo", "鄂B12088", "deviceNo", "013871000013"), vehicle);

		// The second tab hides the licence spinner and searches companies. The row passes BEID 3
		// to EnterpriseDetailActivity.
		query.findViewById(R.id.rbtn_2).performClick();
		assertFalse(query.findViewById(R.id.licence_title).isShown());
		search(query, "渣土", "共有3个搜索结果");
		row(results(query, "mQueryEnterpriseFragment"), "湖北楚天渣土运输有限公司").performClick();
		Intent company = nextStarted(query);
		assertEquals(EnterpriseDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(3, new Gson().fromJson(company.getStringExtra("data"), JsonObject.class).get("BEID").getAsInt());

		// The third tab searches drivers. The detail screen shows title, name, gender, phone, ID
		// number, company and an unrecorded last field.
		query.findViewById(R.id.rbtn_3).performClick();
		search(query, "刘", "共有1个搜索结果");
		search(query, "王", "共有3个搜索结果");
		row(results(query, "mQueryDiverFragment"), "王芳").performClick();
		DriverDetailActivity driver = follow(query, DriverDetailActivity.class);
		assertEquals(Arrays.asList("驾驶员信息", "王芳", "女", "13971100020", "420102199007214526", "武汉顺达物流运输有限公司", "未录入"),
				Arrays.asList(text(driver, R.id.title_center_text), text(driver, R.id.right_tv1), text(driver, R.id.right_tv2),
						text(driver, R.id.right_tv3), text(driver, R.id.right_tv4), text(driver, R.id.right_tv5), text(driver, R.id.right_tv6)));
	}

	@Test
	public void aSearchWithoutResultsClearsTheRowsOfTheLastOne() {
		QueryInfoActivity query = openQuery();
		search(query, "123", "共有3个搜索结果");
		search(query, "99999", "共有0个搜索结果");
		// The adapter counts two rows beyond the results, so zero results leaves a count of two.
		// Rows from the earlier search must be gone.
		assertEquals(0, results(query, "mQueryVehicleFragment").getAdapter().getCount() - 2);
		assertFalse(shows(query, "鄂A12345"));

		query.findViewById(R.id.rbtn_2).performClick();
		search(query, "渣土", "共有3个搜索结果");
		search(query, "无此公司", "未查到相关数据!");
		assertFalse(shows(query, "武汉江城渣土运输有限公司"));

		query.findViewById(R.id.rbtn_3).performClick();
		search(query, "王", "共有3个搜索结果");
		// A driver search with no match shows its own message while the count reads zero.
		search(query, "张三", "未找到相关条件记录!");
		assertFalse(shows(query, "王建国"));
		assertTrue(shows(query, "共有0个搜索结果"));
	}
}

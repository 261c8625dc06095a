/*
 * Drives the two screens opened from the 附近 tab's last tiles against the backend server and checks
 * both the screens and the records the backend keeps. Each test logs in, opens the main screen on
 * that tab and builds the tile's activity from the intent the tab started. area() and fakeCheck()
 * then wait for a located address or a vehicle count before any check runs. The area tests read
 * the RangHistoryCircleIntentData that 查询 hands to RangeHistoryVehicleActivity and the rows that
 * list shows. The fake-check tests tap vehicles on the map and read the light commands stored in
 * the backend's lights array.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.RangHistoryCircleIntentData;
import com.prinenor.trafficlaw.role.RoleCheckFakeActivity;
import com.prinenor.trafficlaw.role.RoleHistoryRangeMapActivity;
import com.prinenor.trafficlaw.role.RoleMainActivity;

import backend.BackendServer;

/** The 附近 tab's last two tiles: vehicles seen in an area over time, and the one-key fake-plate check. */
@RunWith(RobolectricTestRunner.class)
public class AreaAndFakeCheckTest extends AppTestBase {

	/**
	 * Minute-precision format used by the time helpers below; its output, e.g. 2024-06-03 08:30,
	 * is the form the intent's start and end times are compared in.
	 */
	private static final SimpleDateFormat MIN = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Goes through nearbyTab(), so each call logs in again and builds a new main screen; the
	 * activity is built from the intent the tile's click started, not from a hand-made one.
	 */
	private <T extends Activity> T tile(int id, Class<T> type) {
		RoleMainActivity main = nearbyTab();
		main.findViewById(id).performClick();
		return Robolectric.buildActivity(type, nextStarted(main)).setup().get();
	}

	/**
	 * Waiting for MY_ADDRESS means the screen has turned the fix given in setUp into an address,
	 * so later drags and queries start from a known centre.
	 */
	private RoleHistoryRangeMapActivity area() {
		RoleHistoryRangeMapActivity screen = tile(R.id.nearby_history, RoleHistoryRangeMapActivity.class);
		waitFor("my address", () -> text(screen, R.id.my_address).equals(MY_ADDRESS));
		return screen;
	}

	/**
	 * The count text shows that the vehicles around the fix have loaded; the light-command test
	 * later expects exactly nine plates, matching it.
	 */
	private RoleCheckFakeActivity fakeCheck() {
		RoleCheckFakeActivity screen = tile(R.id.nearby_check_fake, RoleCheckFakeActivity.class);
		waitForText(screen, "半径2500米内有9辆车");
		return screen;
	}

	/** Taps 查询 and returns what it starts: RangeHistoryVehicleActivity. */
	private static Intent query(RoleHistoryRangeMapActivity screen) {
		screen.findViewById(R.id.query_btn).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each query() call
		// reads only what this click started.
		Intent started = nextStarted(screen);
		assertEquals(RangeHistoryVehicleActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static RangHistoryCircleIntentData data(Intent started) {
		// The extra under the key data must be a serialized RangHistoryCircleIntentData, or the
		// cast throws.
		return (RangHistoryCircleIntentData) started.getExtras().getSerializable("data");
	}

	private static String midnight() {
		// Keeps the yyyy-MM-dd part of now and appends 00:00, e.g. 2024-06-03 14:07 gives
		// 2024-06-03 00:00, the start rb_5 is expected to produce.
		return MIN.format(new Date()).substring(0, 10) + " 00:00";
	}

	/** The time that many ms ago, not before midnight. */
	private static String since(long ms) {
		Calendar day = Calendar.getInstance();
		// Only hour, minute and second are zeroed, so milliseconds of now remain; the minute
		// format hides that.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Clamped to midnight so a preset reaching into yesterday still matches; e.g. at 00:40,
		// since(3600000) gives 00:00 rather than 23:40 of the day before.
		return MIN.format(new Date(Math.max(System.currentTimeMillis() - ms, day.getTimeInMillis())));
	}

	/** rb_6's picker: sets the clock to hh:mm today and confirms into et_custom. */
	private static void pickStart(RoleHistoryRangeMapActivity screen, int hour, int minute) {
		// The click opens the picker; only hour and minute are set, so the date stays today, as
		// the et_custom check shows.
		screen.findViewById(R.id.rb_6).performClick();
		idle();
		// idle() has let the picker show, so the latest alert dialog is the one this click opened.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker clock = picker.findViewById(R.id.timepicker);
		clock.setCurrentHour(hour);
		clock.setCurrentMinute(minute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static long lastGpsTime(String phone) {
		// The device's last stored point; its GpsTime, in seconds, is turned by clock() into the
		// time the first row is expected to show.
		JsonArray points = BackendServer.db().getAsJsonObject("points").getAsJsonArray(phone);
		return points.get(points.size() - 1).getAsJsonObject().get("GpsTime").getAsLong();
	}

	@Test
	public void areaScreenQueriesTheDraggedCircleSinceThePresetOrThePickedStart() {
		RoleHistoryRangeMapActivity screen = area();
		MapView map = screen.findViewById(R.id.main_map);
		assertAt(30.58, 114.27, circle(map));
		// With no time preset chosen, 查询 shows a refusal and starts nothing.
		screen.findViewById(R.id.query_btn).performClick();
		assertTrue(shows(screen, "请设置时间区域!"));
		assertNull(nextStarted(screen));

		// Dragging the map 100 px left moves the camera east, so the centre's longitude rises
		// above the fix's 114.27, and the circle must follow the camera target.
		drag(map, -100, 0);
		waitFor("the dragged centre's address", () -> text(screen, R.id.my_address).equals("武汉市江汉区江汉路118号附近"));
		LatLng centre = camera(map).target;
		assertTrue(centre.longitude > 114.28);
		assertAt(centre.latitude, centre.longitude, circle(map));

		// Start and end can cross a minute boundary while the query runs, so each expected value
		// is taken both before and after the click, and either one is accepted.
		List<String> starts = Arrays.asList(since(3600000), null), ends = Arrays.asList(since(0), null);
		screen.findViewById(R.id.rb_1).performClick();
		RangHistoryCircleIntentData data = data(query(screen));
		starts.set(1, since(3600000));
		ends.set(1, since(0));
		assertTrue(data.EventStartTime, starts.contains(data.EventStartTime));
		assertTrue(data.EventEndTime, ends.contains(data.EventEndTime));
		assertAt(centre.latitude, centre.longitude, new LatLng(data.Lat, data.Lon));
		assertEquals(2500, data.Radius, 0);

		screen.findViewById(R.id.rb_5).performClick();
		// The presets act as a radio group: checking rb_5 unchecks rb_1.
		assertFalse(((CompoundButton) screen.findViewById(R.id.rb_1)).isChecked());
		assertEquals(midnight(), data(query(screen)).EventStartTime);

		pickStart(screen, 8, 30);
		// substring(0, 11) keeps yyyy-MM-dd plus its trailing space, giving e.g. 2024-06-03 08:30.
		String picked = midnight().substring(0, 11) + "08:30";
		assertEquals(picked, text(screen, R.id.et_custom));
		assertEquals(picked, data(query(screen)).EventStartTime);

		// The handle collapses the settings panel and switches its label to the expand prompt.
		screen.findViewById(R.id.ViewHandle).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.ViewContent).getVisibility());
		assertEquals("点击此处展开", text(screen, R.id.tv_handle));
	}

	@Test
	public void placeSearchSetsTheCentreAndMeGoesBackToMyFix() {
		RoleHistoryRangeMapActivity screen = area();
		placeSearchMovesTheCircleAndMyLocationBringsItBack(screen);
	}

	@Test
	public void vehiclesSeenInTheCircleOpenTheirDetailAndTrack() {
		RoleHistoryRangeMapActivity area = area();
		// rb_5 queries from midnight, so the window takes in both vehicles' points for today.
		area.findViewById(R.id.rb_5).performClick();
		RangeHistoryVehicleActivity list = Robolectric.buildActivity(RangeHistoryVehicleActivity.class, query(area)).setup().get();
		ListView rows = list.findViewById(R.id.list_view);
		// Rows arrive from a reply on another thread; a child count of 2 means both have been laid
		// out.
		waitFor("the list", () -> rows.getChildCount() == 2);
		assertEquals("附近车辆", text(list, R.id.title_center_text));
		// A row shows, in order, the plate, the last GPS time formatted by clock(), the heading,
		// the sealed state, the address and the 轨迹 button.
		assertEquals(Arrays.asList("鄂A12345", clock(lastGpsTime("013871000001")), "西北", "密闭", "武汉市江汉区建设大道568号附近", "轨迹"),
				texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("鄂A23456", clock(lastGpsTime("013871000002")), "东北", "未密闭", "武汉市江汉区唐家墩路与发展大道交汇处", "轨迹"),
				texts(rows.getChildAt(1)));

		rowOpensDetailAndTrack(list, rows, 1, "{\"vehicleNo\":\"鄂A23456\",\"deviceNo\":\"013871000002\"}");

		// A start at the current hour and minute leaves a window of under a minute, for which the
		// test expects no vehicles and the no-data message.
		pickStart(area, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
		RangeHistoryVehicleActivity none = Robolectric.buildActivity(RangeHistoryVehicleActivity.class, query(area)).setup().get();
		waitForText(none, "没有符合条件的数据!");
		assertEquals(0, ((ListView) none.findViewById(R.id.list_view)).getChildCount());
	}

	@Test
	public void fakeCheckSendsTheChosenLightToEveryVehicleInRange() {
		RoleCheckFakeActivity screen = fakeCheck();
		JsonObject vehicle = status("鄂A51762");
		// Tapping the map at the vehicle's stored position opens its info window; the loop then
		// checks its plate, state, speed, black-car flag and the screen's address.
		tapAt(screen.findViewById(R.id.main_map), new LatLng(vehicle.get("Lat").getAsDouble(), vehicle.get("Lon").getAsDouble()));
		for (String shown : new String[] {"鄂A51762", "状态 : 行驶", "速度 : 68km/h", "是否黑车 : 是", MY_ADDRESS}) {
			assertTrue(shown, shows(screen, shown));
		}
		clickText(screen, "确定");
		assertEquals("{\"vehicleNo\":\"鄂A51762\",\"deviceNo\":\"013871000004\"}", nextStarted(screen).getStringExtra("data"));

		CompoundButton red = screen.findViewById(R.id.red_light_sbtn), yellow = screen.findViewById(R.id.yellow_light_sbtn),
				green = screen.findViewById(R.id.green_light_sbtn);
		// While a colour switch is on, the other two are disabled; turning green off again frees
		// yellow to be chosen.
		green.performClick();
		assertFalse(red.isEnabled() || yellow.isEnabled());
		green.performClick();
		yellow.performClick();
		assertFalse(red.isEnabled() || green.isEnabled());
		screen.findViewById(R.id.mode_light_sbtn).performClick();
		View bar = screen.findViewById(R.id.gbslidebar);
		// Taking the bar to have 20 dp insets at each end, the tap lands at 3/5 of the track
		// between them, at mid-height; the stored LightTime of 30 is expected to follow from it.
		float edge = 20 * bar.getResources().getDisplayMetrics().density;
		tap(bar, edge + (bar.getWidth() - 2 * edge) * 3 / 5, bar.getHeight() / 2f);

		screen.findViewById(R.id.btn_set).performClick();
		// The toast is waited for because the send completes on another thread.
		waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(Arrays.asList("指令发送成功!"), texts(ShadowToast.getLatestToast().getView()));
		Set<String> plates = new HashSet<String>();
		// Each stored command must carry the chosen type, time and flashing, and together they
		// must name all nine vehicles counted in range.
		for (JsonElement e : BackendServer.db().getAsJsonArray("lights")) {
			JsonObject command = e.getAsJsonObject();
			plates.add(command.get("VehicleNo").getAsString());
			assertEquals(2, command.get("LightType").getAsInt());
			assertEquals(30, command.get("LightTime").getAsInt());
			assertTrue(command.get("IsFlashed").getAsBoolean());
		}
		assertEquals(new HashSet<String>(Arrays.asList("鄂A12345", "鄂A23456", "鄂A36988", "鄂A51762", "鄂A67321", "鄂A12366",
				"鄂A58826", "鄂A46520", "鄂A90352")), plates);
	}

	@Test
	public void lightCommandNeedsAColourAndVehiclesAndShowsARefusal() {
		RoleCheckFakeActivity screen = fakeCheck();
		// Holds the live array, so the later size() checks see any command the backend adds.
		JsonArray lights = BackendServer.db().getAsJsonArray("lights");
		screen.findViewById(R.id.btn_set).performClick();
		assertTrue(shows(screen, "请选择亮灯颜色!"));

		screen.findViewById(R.id.red_light_sbtn).performClick();
		// With the backend's first vehicle removed, the send is expected to fail with a parameter
		// error and store nothing.
		BackendServer.db().getAsJsonArray("vehicles").remove(0);
		screen.findViewById(R.id.btn_set).performClick();
		waitForText(screen, "参数输入错误!");
		assertEquals(0, lights.size());

		// A place with no vehicles within 2500 m drops the count to zero; the send is then refused
		// on the screen, and no command reaches the backend.
		searchPlace(screen, "古田小区");
		waitForText(screen, "半径2500米内有0辆车");
		assertEquals("古田小区(硚口区)", text(screen, R.id.my_address));
		screen.findViewById(R.id.btn_set).performClick();
		assertTrue(shows(screen, "区域内没查询到车辆!"));
		assertEquals(0, lights.size());
	}

	@Test
	public void expiredSessionShowsTheLoginDialogOverTheListAndTheFakeCheck() {
		RoleHistoryRangeMapActivity area = area();
		area.findViewById(R.id.rb_5).performClick();
		Intent started = query(area);
		// Resetting after the query intent is built but before the list loads means the list's
		// request meets a fresh backend; the test expects the login-error dialog, whose 确定 starts
		// LoginActivity.
		BackendServer.reset();
		RangeHistoryVehicleActivity list = Robolectric.buildActivity(RangeHistoryVehicleActivity.class, started).setup().get();
		waitForText(list, "登录异常!");
		clickText(list, "确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());

		// Opened directly after the reset, the fake-check screen shows zero vehicles and the same
		// login error.
		RoleCheckFakeActivity fake = open(RoleCheckFakeActivity.class, new Intent(context, RoleCheckFakeActivity.class)).get();
		waitForText(fake, "半径2500米内有0辆车");
		waitForText(fake, "登录异常!");
	}
}

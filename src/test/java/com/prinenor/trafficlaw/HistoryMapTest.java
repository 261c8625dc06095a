/*
 * Opens one vehicle's track screen against the backend server and checks what it draws on the map,
 * its time-range dialog, point-by-point playback, paging, and the trips list it starts. track()
 * logs in, opens HistoryMapActivity with the vehicle's JSON in the data extra and waits until both
 * of today's pages have loaded; every test starts from it. The @After hook tears down the
 * controller that track() leaves in screen. Overlays, the moving marker and the loaded points are
 * read by reflection from the map and the activity, and the playback thread's CPU use is measured
 * through ThreadMXBean.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Track history, its time dialog, playback and trips (HistoryMapActivity, TripActivity). */
@RunWith(RobolectricTestRunner.class)
public class HistoryMapTest extends AppTestBase {

	/**
	 * Set by track() so close() can take the screen through its lifecycle after each test; it
	 * stays null if a test fails before open().
	 */
	private ActivityController<HistoryMapActivity> screen;

	@After
	public void close() {
		if (screen != null) {
			// Pause, stop and destroy are called in lifecycle order so the screen's work is wound
			// down before the next test's screen opens.
			screen.pause().stop().destroy();
		}
	}

	/** Opens 鄂A12345's track as VehicleDetailActivity does and waits for both of today's pages. */
	private HistoryMapActivity track() {
		// Logging in first means the screen's requests are made as a logged-in user.
		login();
		Intent in = new Intent(context, HistoryMapActivity.class);
		in.putExtra("data", "{\"vehicleNo\":\"鄂A12345\",\"deviceNo\":\"013871000001\"}");
		screen = open(HistoryMapActivity.class, in);
		HistoryMapActivity a = screen.get();
		// tv2 ending with this address marks the second page as drawn, since the track's end point
		// comes from it.
		waitFor("page 2", () -> text(a, R.id.tv2).endsWith("到武汉市江汉区建设大道568号附近"));
		return a;
	}

	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// days is an offset from today, e.g. -2 gives the day before yesterday as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Opens the time dialog and sets the range through its pickers ("yyyy-MM-dd HH:mm"). */
	private static Dialog setRange(HistoryMapActivity a, String start, String end, int speedItem) throws Exception {
		a.findViewById(R.id.set_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, start, end, speedItem);
		return dialog;
	}

	private static void fill(Dialog dialog, String start, String end, int speedItem) throws Exception {
		pick(dialog, R.id.start_time, start);
		pick(dialog, R.id.end_time, end);
		((Spinner) dialog.findViewById(R.id.speed_spinner)).setSelection(speedItem);
		// idle() lets the spinner's selection reach the dialog before OK reads it.
		idle();
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private static void pick(Dialog dialog, int field, String time) throws Exception {
		dialog.findViewById(field).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		// The same pattern the field shows is parsed, so the final assertion checks that the
		// picker's choice round-trips exactly.
		c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker clock = picker.findViewById(R.id.timepicker);
		clock.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		clock.setCurrentMinute(c.get(Calendar.MINUTE));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Fails if the dialog formats the picked date or time differently from the test's
		// yyyy-MM-dd HH:mm.
		assertEquals(time, ((TextView) dialog.findViewById(field)).getText().toString());
	}

	private static List<?> overlays(HistoryMapActivity a, String kind) {
		// kind names a list field of the map object, such as polylines or markers.
		return ReflectionHelpers.getField(((MapView) a.findViewById(R.id.main_map)).getMap(), kind);
	}

	private static int trackPoints(HistoryMapActivity a) {
		List<?> lines = overlays(a, "polylines");
		// Counts the points in the first polyline's options (field o); with no line drawn, the
		// count is 0.
		return lines.isEmpty() ? 0 : ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(lines.get(0), "o"), "points")).size();
	}

	/** CPU time the playback thread uses in one second, in ms. */
	private static long playbackCpuMs(HistoryMapActivity a) throws InterruptedException {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		long id = ((Thread) ReflectionHelpers.getField(a, "mAnimationThread")).getId();
		long before = mx.getThreadCpuTime(id);
		Thread.sleep(1000);
		// getThreadCpuTime is in nanoseconds, so dividing by 1,000,000 gives ms; e.g. 150,000,000
		// ns over the second is 150 ms.
		return (mx.getThreadCpuTime(id) - before) / 1000000;
	}

	@Test
	public void openingDrawsTodaysTrackFromBothPages() {
		HistoryMapActivity a = track();
		assertEquals("鄂A12345", text(a, R.id.title_center_text));
		assertTrue(text(a, R.id.tv1), text(a, R.id.tv1).matches(day(0) + " \\d\\d:\\d\\d:\\d\\d从江汉区CBD二期工地"));
		assertTrue(text(a, R.id.tv2).startsWith(day(0)));
		// 145 points give a seek bar maximum of 144, one step per point after the first.
		assertEquals(145, trackPoints(a));
		assertEquals(2, overlays(a, "markers").size());
		assertEquals(144, ((SeekBar) a.findViewById(R.id.pro_view)).getMax());
	}

	@Test
	public void timeDialogChecksTheRangeAndReloadsWithTheMinimumSpeed() throws Exception {
		HistoryMapActivity a = track();
		// Equal start and end times are refused: the dialog stays open and the track keeps its 145
		// points.
		Dialog dialog = setRange(a, day(0) + " 10:00", day(0) + " 10:00", 0);
		assertTrue(shows(a, "起始时间要小于终止时间!"));
		assertTrue(dialog.isShowing());
		assertEquals(145, trackPoints(a));

		// Panned away first, the map moves to the reloaded track's start.
		MapView map = a.findViewById(R.id.main_map);
		// Panning away first lets the later camera check prove that the reload moved the map.
		drag(map, 300, 300);
		// Speed item 2 is the third spinner entry; with it, the reload is expected to keep 77 of
		// the day's points.
		fill(dialog, day(0) + " 00:00", day(0) + " 23:59", 2);
		assertFalse(dialog.isShowing());
		waitFor("the reload", () -> text(a, R.id.tv2).endsWith("到武汉市江汉区新华路"));
		assertEquals(77, trackPoints(a));
		assertEquals(76, ((SeekBar) a.findViewById(R.id.pro_view)).getMax());
		// The camera must sit on the first loaded point, read from the activity's point list.
		LatLng start = ((List<LatLng>) ReflectionHelpers.getField(a, "mHistoryLatLngList")).get(0);
		assertAt(start.latitude, start.longitude, camera(map).target);
	}

	private static LatLng position(HistoryMapActivity a) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mMoveMarker"), "position");
	}

	@Test
	public void playbackMovesTheCarAlongAStretchDueEast() throws Exception {
		// GpsTime is in seconds, so today's midnight is parsed to ms and divided by 1000 before
		// the comparison.
		long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(day(0)).getTime() / 1000;
		List<JsonObject> today = new ArrayList<JsonObject>();
		for (JsonElement point : BackendServer.db().getAsJsonObject("points").getAsJsonArray("013871000001")) {
			if (point.getAsJsonObject().get("GpsTime").getAsLong() >= midnight) {
				today.add(point.getAsJsonObject());
			}
		}
		double lat = today.get(0).get("Lat").getAsDouble(), from = today.get(0).get("Lon").getAsDouble(),
				to = today.get(1).get("Lon").getAsDouble();
		// Giving the second point the first one's latitude makes the first stretch run due east or
		// west; this edits the backend's stored data before track() loads it.
		today.get(1).addProperty("Lat", lat);
		HistoryMapActivity a = track();
		a.findViewById(R.id.play_btn).performClick();
		// Waits until the car has left the start longitude, so it is caught partway along the
		// stretch.
		waitFor("the car to leave the start", () -> position(a).longitude != from);
		LatLng at = position(a);
		assertEquals(lat, at.latitude, 1e-9);
		// The product is positive only strictly between the two longitudes, in either direction;
		// e.g. from 114.27, to 114.28, at 114.275 gives 0.005 × 0.005 > 0.
		assertTrue(at.longitude + " between " + from + " and " + to, (at.longitude - from) * (to - at.longitude) > 0);
	}

	@Test
	public void playMovesTheCarPointByPointAndPressingAgainStops() {
		HistoryMapActivity a = track();
		ImageView play = a.findViewById(R.id.play_btn);
		SeekBar bar = a.findViewById(R.id.pro_view);
		play.performClick();
		idle();
		// Playback adds two markers to the two already drawn.
		assertEquals(4, overlays(a, "markers").size());
		for (String s : new String[] {"[1/145]", "状态 : 行驶", "速度 : 31km/h", "油耗 : 62"}) {
			assertTrue(s, shows(a, s));
		}
		assertEquals("江汉区CBD二期工地", text(a, R.id.tv3));
		assertEquals(R.drawable.history_play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());

		// [2/145] is 1-based, while the seek bar's progress is 0-based, so the second point shows
		// progress 1.
		waitForText(a, "[2/145]");
		assertEquals(1, bar.getProgress());
		assertEquals("武汉市江汉区建设大道", text(a, R.id.tv3));

		// Pressing again stops playback and goes back to the first point, its address and the play
		// icon.
		play.performClick();
		idle();
		assertTrue(shows(a, "[1/145]"));
		assertEquals(0, bar.getProgress());
		assertEquals("江汉区CBD二期工地", text(a, R.id.tv3));
		assertEquals(R.drawable.history_play_img, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tripsListsTodaysThreeTrips() {
		HistoryMapActivity a = track();
		a.findViewById(R.id.history_record).performClick();
		Intent in = nextStarted(a);
		assertEquals(TripActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("013871000001", in.getStringExtra("deviceNo"));
		// The trips screen is asked for trips from today's midnight for this device number.
		assertEquals(day(0) + " 00:00", in.getStringExtra("StartTime"));
		TripActivity trips = open(TripActivity.class, in).get();
		ListView list = trips.findViewById(R.id.list_view);
		// The adapter is only set once the trips reply has arrived.
		waitFor("the trips", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		List<String> row = texts(list.getAdapter().getView(0, null, list));
		// substring(5) drops the yyyy- prefix, leaving MM-dd as the row's date.
		assertEquals(day(0).substring(5), row.get(0));
		assertTrue(row.get(1), row.get(1).matches("\\d\\d:\\d\\d从: 江汉区CBD二期工地"));
		assertTrue(row.get(2), row.get(2).matches("\\d\\d:\\d\\d到: 江汉区罗家墩消纳场"));
		assertTrue(row.get(3), row.get(3).matches("行程里程 : 4\\.4\\d*km"));
		assertTrue(row.get(4), row.get(4).startsWith("行程耗时: "));
	}

	@Test
	public void panningToTheLastLoadedPointLoadsTheNextPage() throws Exception {
		HistoryMapActivity a = track();
		setRange(a, day(-2) + " 00:00", day(-1) + " 23:59", 0);
		// This two-day range fills the first page with 100 points.
		waitFor("page 1", () -> trackPoints(a) == 100);
		MapView map = a.findViewById(R.id.main_map);
		// A small pan that leaves the last loaded point away from view must not load another page.
		drag(map, 40, 40);
		settle();
		assertEquals(100, trackPoints(a));

		List<LatLng> points = ReflectionHelpers.getField(a, "mHistoryLatLngList");
		PointF last = map.getMap().getProjection().toScreen(points.get(99));
		// Drags by the gap between the map's centre and the last loaded point's screen position,
		// bringing that point to the centre; the next page then brings the count to 200.
		drag(map, map.getWidth() / 2f - last.x, map.getHeight() / 2f - last.y);
		waitFor("page 2", () -> trackPoints(a) == 200);
	}

	@Test
	public void aRangeWithoutPointsClearsTheTrackAndLoadsNoFurtherPage() throws Exception {
		HistoryMapActivity a = track();
		setRange(a, day(-5) + " 08:00", day(-5) + " 18:00", 0);
		waitForText(a, "没有相关轨迹数据!");
		// With no points, tv1 goes back to its placeholder, and later panning loads nothing.
		assertEquals("起始地址", text(a, R.id.tv1));
		assertEquals(0, trackPoints(a));
		drag(a.findViewById(R.id.main_map), 40, 40);
		settle();
		assertEquals(0, trackPoints(a));

		a.findViewById(R.id.history_record).performClick();
		TripActivity trips = open(TripActivity.class, nextStarted(a)).get();
		waitForText(trips, "没有有效的行程数据!");
	}

	@Test
	public void playbackSleepsWhenStoppedOrAtTheEndAndRestarts() throws Exception {
		HistoryMapActivity a = track();
		// A one-minute range holding two points lets playback reach its end at once.
		setRange(a, day(-2) + " 09:25", day(-2) + " 09:26", 0);
		waitFor("two points", () -> trackPoints(a) == 2);
		View play = a.findViewById(R.id.play_btn);
		play.performClick();
		waitForText(a, "[2/2]");
		// Once playback is at its end, the playback thread must use under 200 ms of CPU per
		// second, so it is waiting rather than spinning.
		assertTrue(playbackCpuMs(a) < 200);

		// Stopping returns to [1/2] with the thread again mostly idle; pressing play once more
		// must replay to the end.
		play.performClick();
		idle();
		assertTrue(shows(a, "[1/2]"));
		assertTrue(playbackCpuMs(a) < 200);
		play.performClick();
		waitForText(a, "[2/2]");
	}
}

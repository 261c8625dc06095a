/*
 * Robolectric tests go from the main screen's 附近 tab into the construction-site and
 * unloading-point maps, their lists and the site detail screen. sites opens the site map and waits
 * for its radius count, and siteList opens the list from that map, so list tests reuse the map's
 * started intent. Map state is read through the base helpers for markers, circle and camera, with
 * ReflectionHelpers pulling each marker's Data object to get its SID or XID. The place search runs
 * as a separate activity whose result is fed back by hand, and the last test resets
 * BackendServer's session so each screen falls back to the login dialog.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonParser;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.role.RoleMapPoiSearchActivity;
import com.prinenor.trafficlaw.role.RoleNearbyConsumptiveActivity;
import com.prinenor.trafficlaw.role.RoleNearbySiteActivity;
import com.prinenor.trafficlaw.role.RoleSiteConsumpDetailActivity;
import com.prinenor.trafficlaw.role.RoleSiteConsumpListActivity;

import backend.BackendServer;

/** The 附近 tab's construction sites and unloading points on the map, their list and the site detail. */
@RunWith(RobolectricTestRunner.class)
public class NearbySiteTest extends AppTestBase {

	private RoleNearbySiteActivity sites() {
		RoleMainActivity main = nearbyTab();
		main.findViewById(R.id.nearby_sit).performClick();
		// The three-argument open waits for that text, here the site count within 2500 m of the
		// device's fix.
		return open(RoleNearbySiteActivity.class, nextStarted(main), "半径2500米内有3个工地");
	}

	private RoleSiteConsumpListActivity siteList() {
		RoleNearbySiteActivity map = sites();
		map.findViewById(R.id.car_num_layout).performClick();
		// 汉西一路还建房工地 is the last site the list shows, so waiting on it means every row has been
		// drawn.
		return open(RoleSiteConsumpListActivity.class, nextStarted(map), "汉西一路还建房工地");
	}

	/** The ids (SID or XID) of the places the map marks. */
	private static Set<Integer> marked(MapView map, String id) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Marker marker : markers(map)) {
			// Each marker's object holds a Data field read by reflection; the id field is cast to
			// Integer, and a set makes order and duplicates irrelevant.
			ids.add((Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(marker.getObject(), "Data"), id));
		}
		return ids;
	}

	/** Taps the marker of the place with that id and returns the dialog it opens. */
	private static Dialog tapMarker(MapView map, String id, int value) {
		for (Marker marker : markers(map)) {
			if ((Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(marker.getObject(), "Data"), id) == value) {
				// Taps the marker's own position, so the tap lands where the map drew it.
				tapAt(map, ReflectionHelpers.getField(marker, "position"));
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog.isShowing());
				return dialog;
			}
		}
		// Reached only when no marker carries that id.
		throw new AssertionError("no marker " + value);
	}

	/** Asserts the map's one 2500 m circle is centred on the camera and returns that centre. */
	private static LatLng centre(MapView map) {
		// Both checks and returns, so a query that moved the camera without the circle, or the
		// reverse, fails here.
		LatLng centre = circle(map), camera = camera(map).target;
		assertAt(camera.latitude, camera.longitude, centre);
		return centre;
	}

	/** Picks a place through the place search, as the search field of the map screen opens it. */
	private static void pickPlace(Activity screen, String word, String place) {
		screen.findViewById(R.id.poi_search_et).performClick();
		// The search field starts the place search for a result; the same intent is also the next
		// started activity, checked to have the same component.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(request.getComponent(), nextStarted(screen).getComponent());
		// The search screen is built from that request, a word from its default grid lists places,
		// and picking one sets its result; receiveResult then hands it to the map as the framework
		// would.
		RoleMapPoiSearchActivity search = Robolectric.buildActivity(RoleMapPoiSearchActivity.class, request).setup().get();
		item(search.findViewById(R.id.default_poi_grid), word);
		item(search.findViewById(R.id.listview_poi), place);
		shadowOf(screen).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** The list's row as its adapter shows it now. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row from its current data, including
		// rows scrolled out of sight and any filter colouring.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void siteMapShowsTheSitesAroundMeAndFollowsADragThePlaceSearchAndMe() {
		RoleNearbySiteActivity screen = sites();
		MapView map = screen.findViewById(R.id.main_map);
		assertEquals("3", text(screen, R.id.car_num));
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, centre(map));
		// The marked SIDs equal the count in car_num: three sites, ids 1 to 3.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), marked(map, "SID"));

		// Dragging by 90 moves the centre north (latitude above 30.59), which leaves two sites, 2
		// and 4, and a reverse-looked-up address ending in 附近.
		drag(map, 0, 90);
		waitForText(screen, "半径2500米内有2个工地");
		waitForText(screen, "武汉市江汉区建设大道568号附近");
		assertTrue(centre(map).latitude > 30.59);
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 4)), marked(map, "SID"));

		// location_user goes back to the fix, restoring the count of three and MY_ADDRESS.
		screen.findViewById(R.id.location_user).performClick();
		waitForText(screen, "半径2500米内有3个工地");
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, centre(map));

		pickPlace(screen, "医院", "江汉区人民医院");
		waitForText(screen, "半径2500米内有1个工地");
		// The picked place shows as "name(district)" both as the address and in the search field,
		// and the circle moves to its coordinates.
		assertEquals("江汉区人民医院(江汉区)", text(screen, R.id.my_address));
		assertEquals("江汉区人民医院(江汉区)", text(screen, R.id.poi_search_et));
		assertAt(30.5925, 114.2626, centre(map));
		assertEquals(new HashSet<Integer>(Arrays.asList(2)), marked(map, "SID"));
	}

	@Test
	public void siteMarkerShowsTheSiteAndOkOpensItsDetail() {
		RoleNearbySiteActivity screen = sites();
		Dialog dialog = tapMarker(screen.findViewById(R.id.main_map), "SID", 1);
		// The dialog lists the title, the labelled fields, the address and then its two buttons.
		assertEquals(Arrays.asList("江汉区CBD二期工地", "工地名称:江汉区CBD二期工地", "工地类型:房建工地", "道路硬化:已硬化",
				"施工单位:中建三局第一建设工程有限责任公司", "计划出土量(立方):36000", "武汉市江汉区新华路与青年路交汇处", "取消", "确定"),
				texts(dialog.getWindow().getDecorView()));
		// btn_ok closes the dialog and opens the detail with the site's title and its SID as Id.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent detail = nextStarted(screen);
		assertEquals(RoleSiteConsumpDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("江汉区CBD二期工地", detail.getStringExtra("title"));
		assertEquals(1, detail.getIntExtra("Id", 0));

		dialog = tapMarker(screen.findViewById(R.id.main_map), "SID", 3);
		// Cancel closes the dialog without starting anything.
		dialog.findViewById(R.id.btn_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertNull(nextStarted(screen));
	}

	@Test
	public void unloadingPointMapShowsItsPointsTheirDialogAndTheirList() {
		RoleMainActivity main = nearbyTab();
		main.findViewById(R.id.nearby_consumptive).performClick();
		RoleNearbyConsumptiveActivity screen = open(RoleNearbyConsumptiveActivity.class, nextStarted(main), "半径2500米内有3个消纳点");
		MapView map = screen.findViewById(R.id.main_map);
		assertEquals("3", text(screen, R.id.car_num));
		// The unloading-point map reuses the count layout, with unit_txt reading 个消纳点 and XIDs in
		// place of SIDs.
		assertEquals("个消纳点", text(screen, R.id.unit_txt));
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, centre(map));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 5)), marked(map, "XID"));

		Dialog dialog = tapMarker(map, "XID", 5);
		// The expected time is read from the fifth unloads entry in BackendServer's db, so the
		// check follows the data.
		String time = BackendServer.db().getAsJsonArray("unloads").get(4).getAsJsonObject().get("ModifiedTimeStr").getAsString();
		// Unlike the site dialog, this one has only a 取消 button.
		assertEquals(Arrays.asList("江汉区常码头消纳点", "区域:江汉区", "建筑面积:5000平方米", "时间:" + time, "地址:武汉市江汉区常码头街16号", "取消"),
				texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.btn_cancle).performClick();
		assertFalse(dialog.isShowing());

		drag(map, 0, 90);
		waitForText(screen, "半径2500米内有2个消纳点");
		waitForText(screen, "武汉市江汉区建设大道568号附近");
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 5)), marked(map, "XID"));

		// Picking the other hospital leaves one point, XID 4.
		pickPlace(screen, "医院", "江岸区中心医院");
		waitForText(screen, "半径2500米内有1个消纳点");
		assertEquals("江岸区中心医院(江岸区)", text(screen, R.id.my_address));
		assertAt(30.5954, 114.3030, centre(map));
		assertEquals(new HashSet<Integer>(Arrays.asList(4)), marked(map, "XID"));

		screen.findViewById(R.id.location_user).performClick();
		waitForText(screen, "半径2500米内有3个消纳点");
		screen.findViewById(R.id.car_num_layout).performClick();
		// Back at the fix, the count opens the list of the same three points.
		RoleSiteConsumpListActivity list = open(RoleSiteConsumpListActivity.class, nextStarted(screen), "附近的消纳点");
		ListView rows = list.findViewById(R.id.list_view);
		assertEquals(3, rows.getCount());
		assertTrue(all(rows).containsAll(Arrays.asList("江汉区常码头消纳点", "武汉市江汉区常码头街16号")));
		// Point rows hide next_img, and a tap on one starts no screen.
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.next_img).getVisibility());
		row(rows, 0).performClick();
		assertNull(nextStarted(list));
	}

	@Test
	public void siteListFiltersByNameOrAddressAndItsRowsOpenTheDetail() {
		RoleSiteConsumpListActivity list = siteList();
		ListView rows = list.findViewById(R.id.list_view);
		EditText box = list.findViewById(R.id.title_search_edit);
		// all flattens each row to its name then its address, so six texts make three rows.
		assertEquals(Arrays.asList("江汉区CBD二期工地", "武汉市江汉区新华路与青年路交汇处", "地铁12号线唐家墩站工地", "武汉市江汉区唐家墩路与常青路交汇处",
				"汉西一路还建房工地", "武汉市硚口区汉西一路36号"), all(rows));

		list.findViewById(R.id.title_right_iv).performClick();
		assertTrue(box.isShown());
		// "江汉" matches the first two sites and drops the third, whose name and address do not
		// contain it.
		search(list, "江汉");
		assertEquals(Arrays.asList("江汉区CBD二期工地", "武汉市江汉区新华路与青年路交汇处", "地铁12号线唐家墩站工地", "武汉市江汉区唐家墩路与常青路交汇处"),
				all(rows));
		Spanned name = (Spanned) ((TextView) row(rows, 0).findViewById(R.id.name)).getText();
		// "江汉" covers the name's first two characters, so the span at index 0 carries the match
		// colour and the span at index 2 the plain one.
		assertEquals(0xFFF55D29, name.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(0xFF333333, name.getSpans(2, 3, ForegroundColorSpan.class)[0].getForegroundColor());
		// Lower-case "cbd" still matches CBD, so the match ignores case.
		search(list, "cbd");
		assertEquals(Arrays.asList("江汉区CBD二期工地", "武汉市江汉区新华路与青年路交汇处"), all(rows));

		// A tap 5 px inside the box's right edge, at mid-height, hits the clear icon, which
		// empties the box and brings back all six texts.
		tap(box, box.getWidth() - 5, box.getHeight() / 2f);
		assertEquals("", box.getText().toString());
		assertEquals(6, all(rows).size());
		// The first back closes the search box and restores the title instead of leaving the list.
		list.findViewById(R.id.title_back_iv).performClick();
		assertFalse(box.isShown());
		assertEquals("附近的工地", text(list, R.id.title_center_text));

		list.findViewById(R.id.title_right_iv).performClick();
		search(list, "唐家墩");
		row(rows, 0).performClick();
		Intent detail = nextStarted(list);
		assertEquals(RoleSiteConsumpDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The intent's title keeps the matched text wrapped in braces, while the detail screen
		// shows the title without them.
		assertEquals("地铁12号线{唐家墩}站工地", detail.getStringExtra("title"));
		assertEquals(2, detail.getIntExtra("Id", 0));
		assertEquals("地铁12号线唐家墩站工地", text(Robolectric.buildActivity(RoleSiteConsumpDetailActivity.class, detail).setup().get(),
				R.id.title_center_text));

		// With a search open, back clears it and restores the full list; the next back finishes
		// the list.
		list.findViewById(R.id.title_back_iv).performClick();
		assertEquals(6, all(rows).size());
		list.findViewById(R.id.title_back_iv).performClick();
		assertTrue(list.isFinishing());
	}

	private static void search(Activity list, String text) {
		type(list, R.id.title_search_edit, text);
		// title_right_text runs the filter on the typed text; idle lets the list redraw before it
		// is read.
		list.findViewById(R.id.title_right_text).performClick();
		idle();
	}

	@Test
	public void siteDetailShowsTodaysEarthTripsAndVehiclesWhichOpenTheirDetail() {
		RoleSiteConsumpListActivity list = siteList();
		item(list.findViewById(R.id.list_view), "江汉区CBD二期工地");
		RoleSiteConsumpDetailActivity detail = Robolectric.buildActivity(RoleSiteConsumpDetailActivity.class, nextStarted(list)).setup().get();
		ViewSwitcher switcher = detail.findViewById(R.id.viewswitcher_list);
		ListView vehicles = (ListView) switcher.getChildAt(0);
		// The switcher's first child holds the vehicle list; both the displayed child and the row
		// count are waited on, as they arrive after the screen opens.
		waitFor("the vehicles", () -> switcher.getDisplayedChild() == 0 && vehicles.getCount() == 3);
		assertEquals("江汉区CBD二期工地", text(detail, R.id.title_center_text));
		assertEquals("78", text(detail, R.id.site_unearth));
		assertEquals("4", text(detail, R.id.transport_count));
		// clock formats the vehicle's GpsTime from BackendServer's status, so the row's time
		// follows the data.
		String time = clock(status("鄂A12345").get("GpsTime").getAsLong());
		assertEquals(Arrays.asList("鄂A12345", "密闭", time, "东北", "武汉市江汉区建设大道568号附近"), texts(row(vehicles, 0)));
		assertEquals(Arrays.asList("鄂A36988", "密闭"), texts(row(vehicles, 1)).subList(0, 2));
		assertEquals("西北", texts(row(vehicles, 2)).get(3));

		row(vehicles, 1).performClick();
		Intent vehicle = nextStarted(detail);
		assertEquals(VehicleDetailActivity.class.getName(), vehicle.getComponent().getClassName());
		// Both sides are parsed before comparing, so key order in the extra does not matter here.
		assertEquals(JsonParser.parseString("{\"vehicleNo\":\"鄂A36988\",\"deviceNo\":\"013871000003\"}"),
				JsonParser.parseString(vehicle.getStringExtra("data")));
	}

	@Test
	public void siteWithNoTripsTodaySaysItHasNoVehicles() {
		RoleSiteConsumpListActivity list = siteList();
		item(list.findViewById(R.id.list_view), "汉西一路还建房工地");
		// For a site with no trips, the message shows, both figures read 0 and the list is shown
		// empty.
		RoleSiteConsumpDetailActivity detail = open(RoleSiteConsumpDetailActivity.class, nextStarted(list), "没有此工地车辆信息!");
		assertEquals("0", text(detail, R.id.site_unearth));
		assertEquals("0", text(detail, R.id.transport_count));
		ViewSwitcher switcher = detail.findViewById(R.id.viewswitcher_list);
		waitFor("the empty list", () -> switcher.getDisplayedChild() == 0);
		assertEquals(0, ((ListView) switcher.getChildAt(0)).getCount());
	}

	@Test
	public void expiredSessionShowsNothingAroundAndLeadsBackToLogin() {
		RoleMainActivity main = nearbyTab();
		main.findViewById(R.id.nearby_consumptive).performClick();
		// Every intent is taken while the session is valid, so each screen can be reopened after
		// the reset.
		Intent points = nextStarted(main);
		main.findViewById(R.id.nearby_sit).performClick();
		Intent sites = nextStarted(main);
		RoleNearbySiteActivity map = open(RoleNearbySiteActivity.class, sites, "半径2500米内有3个工地");
		map.findViewById(R.id.car_num_layout).performClick();
		RoleSiteConsumpListActivity list = open(RoleSiteConsumpListActivity.class, nextStarted(map), "江汉区CBD二期工地");
		item(list.findViewById(R.id.list_view), "江汉区CBD二期工地");
		Intent detail = nextStarted(list);
		// Resetting BackendServer drops the session, so reopened screens query with a token it no
		// longer knows.
		BackendServer.reset();

		RoleNearbySiteActivity screen = open(RoleNearbySiteActivity.class, sites, "半径2500米内有0个工地");
		screen.findViewById(R.id.car_num_layout).performClick();
		// With no sites, the count does not open the list.
		assertNull(nextStarted(screen));
		backToLogin(screen);
		backToLogin(open(RoleNearbyConsumptiveActivity.class, points, "半径2500米内有0个消纳点"));
		backToLogin(Robolectric.buildActivity(RoleSiteConsumpDetailActivity.class, detail).setup().get());
	}

	private static void backToLogin(Activity screen) {
		// Waits until the latest dialog is showing and contains 登录异常!; the dialog may come after
		// the screen's first draw.
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录异常!"));
		clickText(screen, "确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}

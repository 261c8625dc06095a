/*
 * Robolectric tests cover the 附近 tab's tiles, the nearby-vehicle map, its vehicle list and the
 * place search screen. nearbyVehicles opens the vehicle map through its tile and waits for the
 * count of nine, and the tests compare its markers, circle and camera with AROUND_ME and
 * BackendServer's vehicle statuses. The place search runs from the intent the map starts for a
 * result, and its result is handed back with receiveResult. One test clears the app's location fix
 * to check that each map screen still moves to a picked place, and the last resets the session to
 * reach the login dialog.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.rangeveh.RangeVehicleDataModel;
import com.prinenor.trafficlaw.role.RoleCheckFakeActivity;
import com.prinenor.trafficlaw.role.RoleCheckFakeTempActivity;
import com.prinenor.trafficlaw.role.RoleHistoryRangeMapActivity;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.role.RoleMapPoiSearchActivity;
import com.prinenor.trafficlaw.role.RoleNearbyConsumptiveActivity;
import com.prinenor.trafficlaw.role.RoleNearbySiteActivity;
import com.prinenor.trafficlaw.role.RoleNearbyVehicleActivity;

import backend.BackendServer;

/** The 附近 tab, vehicles around me on the map, their list, and the place search. */
@RunWith(RobolectricTestRunner.class)
public class NearbyVehicleTest extends AppTestBase {

	/** The stand-in's vehicles within 2500 m of the device's fix. */
	private static final Set<String> AROUND_ME = new HashSet<String>(Arrays.asList("鄂A12345", "鄂A23456", "鄂A36988",
			"鄂A51762", "鄂A67321", "鄂A12366", "鄂A58826", "鄂A46520", "鄂A90352"));

	private RoleNearbyVehicleActivity nearbyVehicles() {
		RoleMainActivity main = nearbyTab();
		main.findViewById(R.id.nearby_vehicle).performClick();
		// Nine is the size of AROUND_ME, the vehicles within 2500 m of the fix.
		return open(RoleNearbyVehicleActivity.class, nextStarted(main), "半径2500米内有9辆车");
	}

	@Test
	public void nearbyTabTilesOpenTheirScreens() {
		RoleMainActivity main = nearbyTab();
		// tiles and screens are parallel: tile i must start screen i.
		int[] tiles = {R.id.nearby_vehicle, R.id.nearby_sit, R.id.nearby_consumptive, R.id.nearby_history, R.id.nearby_check_fake};
		Class<?>[] screens = {RoleNearbyVehicleActivity.class, RoleNearbySiteActivity.class, RoleNearbyConsumptiveActivity.class,
				RoleHistoryRangeMapActivity.class, RoleCheckFakeActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			View tile = main.findViewById(tiles[i]);
			assertTrue(tile.isShown());
			tile.performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void aPlacePickedBeforeAnyFixMovesEachMapThere() {
		RoleMainActivity main = nearbyTab();
		// Clearing mAMLocation removes the app's stored fix, so every screen opens with no
		// location.
		ReflectionHelpers.setField(MyApplication.getApp(), "mAMLocation", null);
		int[] tiles = {R.id.nearby_vehicle, R.id.nearby_sit, R.id.nearby_consumptive, R.id.nearby_history, R.id.nearby_check_fake};
		List<Class<? extends Activity>> screens = Arrays.asList(RoleNearbyVehicleActivity.class, RoleNearbySiteActivity.class,
				RoleNearbyConsumptiveActivity.class, RoleHistoryRangeMapActivity.class, RoleCheckFakeActivity.class,
				RoleCheckFakeTempActivity.class);
		for (int i = 0; i < screens.size(); i++) {
			Intent intent = new Intent(context, screens.get(i));
			// RoleCheckFakeTempActivity has no tile, so at index 5 it opens from a plain intent.
			if (i < tiles.length) {
				main.findViewById(tiles[i]).performClick();
				intent = nextStarted(main);
			}
			Activity screen = open(screens.get(i), intent).get();
			screen.findViewById(R.id.poi_search_et).performClick();
			Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
			// The result carries Title, AdName, Lat and Lon, as a picked place does.
			shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Title", "武昌火车站")
					.putExtra("AdName", "武昌区").putExtra("Lat", 30.529).putExtra("Lon", 114.317));
			idle();
			// Each screen's camera must move to the picked place even without a fix.
			assertAt(30.529, 114.317, camera(screen.findViewById(R.id.main_map)).target);
		}
	}

	@Test
	public void mapShowsTheVehiclesAroundMeAndFollowsADrag() {
		RoleNearbyVehicleActivity screen = nearbyVehicles();
		MapView map = screen.findViewById(R.id.main_map);
		assertEquals("9", text(screen, R.id.car_num));
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, circle(map));
		List<Marker> markers = markers(map);
		Set<String> plates = new HashSet<String>();
		for (Marker marker : markers) {
			// Each marker's Data is a RangeVehicleDataModel; its rotateAngle is the negated
			// Direction, e.g. Direction 90 gives -90, checked exactly.
			RangeVehicleDataModel data = ReflectionHelpers.getField(marker.getObject(), "Data");
			plates.add(data.VehicleNo);
			assertEquals(-data.Direction, (float) ReflectionHelpers.getField(marker, "rotateAngle"), 0);
		}
		assertEquals(AROUND_ME, plates);
		assertEquals(9, markers.size());

		// Dragging by -100 moves the centre east past 114.28, the circle follows the camera, and
		// one vehicle falls outside.
		drag(map, -100, 0);
		waitForText(screen, "半径2500米内有8辆车");
		waitForText(screen, "武汉市江汉区江汉路118号附近");
		LatLng centre = camera(map).target;
		assertTrue(centre.longitude > 114.28);
		assertAt(centre.latitude, centre.longitude, circle(map));
		assertEquals(8, markers(map).size());

		screen.findViewById(R.id.location_user).performClick();
		waitForText(screen, "半径2500米内有9辆车");
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertAt(30.58, 114.27, circle(map));

		giveLocation(context, 30.60, 114.30);
		// A new fix moves the circle and the address; the wait allows 1e-4 degrees of difference.
		waitFor("the circle at the new fix", () -> Math.abs(circle(map).latitude - 30.60) < 1e-4);
		assertEquals("武汉市江岸区三阳路9号", text(screen, R.id.my_address));
	}

	@Test
	public void markerShowsItsVehicleAndOkOpensTheDetail() {
		RoleNearbyVehicleActivity screen = nearbyVehicles();
		MapView map = screen.findViewById(R.id.main_map);
		JsonObject vehicle = status("鄂A51762");
		// Tapping at the vehicle's reported coordinates opens its info, whose time is formatted
		// from its GpsTime.
		tapAt(map, new LatLng(vehicle.get("Lat").getAsDouble(), vehicle.get("Lon").getAsDouble()));
		String time = clock(vehicle.get("GpsTime").getAsLong());
		for (String shown : new String[] {"鄂A51762", "状态 : 行驶", "里程 : 2013/km", "速度 : 68km/h", time, "武汉市江汉区新华路218号"}) {
			assertTrue(shown, shows(screen, shown));
		}
		clickText(screen, "确定");
		Intent detail = nextStarted(screen);
		assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 确定 opens the detail with the plate and device number as an exact JSON string.
		assertEquals("{\"vehicleNo\":\"鄂A51762\",\"deviceNo\":\"013871000004\"}", detail.getStringExtra("data"));
	}

	@Test
	public void countOpensTheListWhoseRowsOpenTheDetailAndTheTrack() {
		RoleNearbyVehicleActivity screen = nearbyVehicles();
		screen.findViewById(R.id.car_num_layout).performClick();
		RangeCarListActivity list = Robolectric.buildActivity(RangeCarListActivity.class, nextStarted(screen)).setup().get();
		ListView rows = list.findViewById(R.id.list_view);
		assertEquals(9, rows.getCount());
		// getChildAt(1) reads the second laid-out row, whose texts run plate, time, direction,
		// closure state, address and 轨迹.
		View row = rows.getChildAt(1);
		String time = clock(status("鄂A23456").get("GpsTime").getAsLong());
		assertEquals(Arrays.asList("鄂A23456", time, "东南", "未密闭", "武汉市江汉区唐家墩路与发展大道交汇处", "轨迹"), texts(row));
		rowOpensDetailAndTrack(list, rows, 1, "{\"vehicleNo\":\"鄂A23456\",\"deviceNo\":\"013871000002\"}");
	}

	@Test
	public void placeSearchListsPlacesPageByPageAndTheMapQueriesAroundTheChosenOne() {
		RoleNearbyVehicleActivity screen = nearbyVehicles();
		screen.findViewById(R.id.poi_search_et).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		RoleMapPoiSearchActivity search = Robolectric.buildActivity(RoleMapPoiSearchActivity.class, request).setup().get();
		ListView places = search.findViewById(R.id.listview_poi);
		item(search.findViewById(R.id.default_poi_grid), "医院");
		assertEquals("医院", text(search, R.id.search_et));
		assertEquals(Arrays.asList("江汉区人民医院", "江汉区", "江岸区中心医院", "江岸区"), texts(places).subList(1, 5));
		// The place list has one header and one footer, so 4 places remain for 医院.
		assertEquals(4, places.getCount() - 2);

		noMatchIsAskedForOnce(search);
		// Typed on before the first word's places arrive, only the last word's places show.
		type(search, R.id.search_et, "超市");
		type(search, R.id.search_et, "路");
		idle();
		assertEquals(15, places.getCount() - 2);
		// Selecting the footer's position scrolls to the end and loads page two, taking 15 places
		// to 24.
		places.setSelection(places.getCount() - 2);
		waitFor("the second page", () -> places.getCount() - 2 == 24);
		places.setSelection(places.getCount() - 2);
		idle();
		item(places, "武昌火车站");
		// Picking a place sets RESULT_OK and finishes the search; feeding that result back
		// recentres the map's query on it, leaving one vehicle.
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitForText(screen, "半径2500米内有1辆车");
		assertEquals("武昌火车站(武昌区)", text(screen, R.id.my_address));
		assertEquals("武昌火车站(武昌区)", text(screen, R.id.poi_search_et));
		assertAt(30.529, 114.317, circle(screen.findViewById(R.id.main_map)));

		screen.findViewById(R.id.poi_search_et).performClick();
		request = shadowOf(screen).getNextStartedActivityForResult().intent;
		RoleMapPoiSearchActivity back = Robolectric.buildActivity(RoleMapPoiSearchActivity.class, request).setup().get();
		back.findViewById(R.id.back_iv).performClick();
		assertTrue(back.isFinishing());
		// back_iv leaves with RESULT_CANCELED and no result intent, so the map keeps its place.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertNull(shadowOf(back).getResultIntent());
	}

	@Test
	public void expiredSessionShowsNoVehiclesAndLeadsBackToLogin() {
		RoleMainActivity main = nearbyTab();
		main.findViewById(R.id.nearby_vehicle).performClick();
		Intent intent = nextStarted(main);
		// Resetting before the screen opens makes its first query fail, so the count reads 0 and
		// the list does not open.
		BackendServer.reset();
		RoleNearbyVehicleActivity screen = open(RoleNearbyVehicleActivity.class, intent, "半径2500米内有0辆车");
		waitForText(screen, "登录异常!");
		screen.findViewById(R.id.car_num_layout).performClick();
		assertNull(nextStarted(screen));
		clickText(screen, "确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}

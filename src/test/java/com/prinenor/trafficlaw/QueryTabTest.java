/*
 * Robolectric tests of the 查询 tab: after login they check its radio button, tap grid tiles by
 * label and follow each started intent into the next screen, checking the list rows against
 * BackendServer's seeded vehicles, companies and alarms. Helpers read a screen's list as the first
 * child of its view switcher, keep only texts starting with "鄂" as plates, and pull out the part
 * of a plate drawn in the highlight colour. Some tests open list screens directly with the extra
 * they read ("keyWord", "type" or "data"), editing the db first when they need empty results, and
 * one turns the network off before searching.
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
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.prinenor.trafficlaw.role.RoleAbnormalVehicleActivity;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.role.RoleQueryEnterpriseListActivity;
import com.prinenor.trafficlaw.role.RoleQueryVehicleListActivity;
import com.prinenor.trafficlaw.role.RoleSearchInfoActivity;

import backend.BackendServer;

/** The 查询 tab: vehicle search, company search with the company's vehicles, abnormal vehicles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueryTabTest extends AppTestBase {

	/** Logs in and opens the main screen on the 查询 tab. */
	private Activity queryTab() {
		// Opens the intent the login screen started, then switches to the tab.
		Activity main = open(RoleMainActivity.class, nextStarted(login())).get();
		((RadioButton) main.findViewById(R.id.radio_query)).setChecked(true);
		idle();
		return main;
	}

	private static <T extends Activity> T tile(Activity main, String label, Class<T> type) {
		// The tab fragment is read from a private field; follow then opens the activity of the
		// given type that the tap started.
		Fragment tab = ReflectionHelpers.getField(main, "mRoleMainQueryFragment");
		assertTrue(row((ViewGroup) tab.getView().findViewById(R.id.grid), label).performClick());
		return follow(main, type);
	}

	private static void assertOpensVehicle(Activity from, String plate, String device) {
		Intent next = nextStarted(from);
		assertEquals(VehicleDetailActivity.class.getName(), next.getComponent().getClassName());
		// Map.of equality means the "data" JSON must hold exactly these two keys.
		assertEquals(Map.of("vehicleNo", plate, "deviceNo", device), new Gson().fromJson(next.getStringExtra("data"), Map.class));
	}

	/** The screen's list: the first child of its view switcher. */
	private static ListView list(Activity screen) {
		return (ListView) ((ViewGroup) screen.findViewById(R.id.viewswitcher_content)).getChildAt(0);
	}

	private static List<String> plates(Activity screen) {
		List<String> plates = new ArrayList<String>();
		for (String text : texts(list(screen))) {
			// Drops the other row texts, such as the type, company and device lines.
			if (text.startsWith("鄂")) {
				plates.add(text);
			}
		}
		return plates;
	}

	/** The part of the row's plate drawn in the highlight colour. */
	private static String highlighted(View row, int id) {
		Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			// Returns the first span in that colour, or null when the row has none.
			if (span.getForegroundColor() == 0xFFF55D29) {
				return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
			}
		}
		return null;
	}

	@Test
	public void plateSearchListsTheMatchingVehiclesAndARowOpensItsDetail() {
		RoleSearchInfoActivity search = tile(queryTab(), "车牌号", RoleSearchInfoActivity.class);
		assertTrue(shows(search, "车辆查询"));
		type(search, R.id.et_vehicle_num, "123");
		search.findViewById(R.id.btn_query).performClick();
		RoleQueryVehicleListActivity vehicles = follow(search, RoleQueryVehicleListActivity.class);
		waitFor("the vehicles", () -> rows(list(vehicles)) == 3);
		assertEquals(Arrays.asList("鄂A12345", "鄂A12366", "鄂A12388"), plates(vehicles));
		View row = row(list(vehicles), "鄂A12366");
		assertEquals(Arrays.asList("鄂A12366", "重型自卸货车", "公司 : 武汉金桥渣土清运有限公司", "设备号 : 013871000006"), texts(row));
		// The keyword "123", with the default "鄂A" prefix, highlights "鄂A123" within "鄂A12366".
		assertEquals("鄂A123", highlighted(row, R.id.title_text));
		row.performClick();
		assertOpensVehicle(vehicles, "鄂A12366", "013871000006");

		((Spinner) search.findViewById(R.id.vehicle_title)).setSelection(1);
		idle();
		type(search, R.id.et_vehicle_num, "12");
		search.findViewById(R.id.btn_query).performClick();
		assertEquals("鄂B12", nextStarted(search).getStringExtra("keyWord"));
	}

	@Test
	public void companySearchOpensTheCompanyWithItsDetailsAndVehicles() {
		RoleSearchInfoActivity search = tile(queryTab(), "公司", RoleSearchInfoActivity.class);
		assertTrue(shows(search, "公司查询"));
		type(search, R.id.edit_info, "运输");
		search.findViewById(R.id.btn_query).performClick();
		RoleQueryEnterpriseListActivity companies = follow(search, RoleQueryEnterpriseListActivity.class);
		waitFor("the companies", () -> rows(list(companies)) == 3);
		assertEquals(Arrays.asList("武汉江城渣土运输有限公司", "公司地址 : 武汉市江汉区常青路88号", "联系电话 : 027-85550101"),
				texts(row(list(companies), "武汉江城渣土运输有限公司")));
		// A third company that matches the keyword is also listed.
		assertTrue(shows(companies, "武汉顺达物流运输有限公司"));

		row(list(companies), "武汉江城渣土运输有限公司").performClick();
		EnterpriseDetailActivity company = follow(companies, EnterpriseDetailActivity.class);
		waitForText(company, "共有4个搜索结果");
		assertEquals(4, rows(list(company)));
		assertEquals(Arrays.asList("鄂A23456", "重型自卸货车", "公司 : 武汉江城渣土运输有限公司", "设备号 : 013871000002"),
				texts(row(list(company), "鄂A23456")));
		assertTrue(shows(company, "公司名称 : 武汉江城渣土运输有限公司"));
		// Company details other than the name stay hidden until the handle expands them.
		assertFalse(shows(company, "法人代表 : 王志明"));
		company.findViewById(R.id.ViewHandle).performClick();
		idle();
		for (String line : new String[] {"公司地址 : 武汉市江汉区常青路88号", "法人代表 : 王志明", "停车场地 : 江汉区常码头停车场", "联系电话 : 027-85550101"}) {
			assertTrue(line, shows(company, line));
		}
		row(list(company), "鄂A23456").performClick();
		assertOpensVehicle(company, "鄂A23456", "013871000002");
	}

	@Test
	public void eachAlarmTileListsTheVehiclesWithThatAlarmNow() {
		Activity main = queryTab();
		// Each entry gives the tile label, the expected screen title and then the expected plates;
		// the last title differs from its label.
		String[][] tiles = {{"未密闭车辆", "未密闭车辆", "鄂A23456", "鄂A46520"}, {"超载车辆", "超载车辆", "鄂A12366"},
				{"超速车辆", "超速车辆", "鄂A51762"}, {"可疑出土车辆", "可疑出土车辆", "鄂A70215"},
				{"可疑消纳车辆", "可疑消纳车辆", "鄂A33107"}, {"无运输许可车辆", "无资质运输车辆", "鄂A58826"}};
		RoleAbnormalVehicleActivity screen = null;
		for (String[] tile : tiles) {
			RoleAbnormalVehicleActivity abnormal = tile(main, tile[0], RoleAbnormalVehicleActivity.class);
			waitFor(tile[0], () -> rows(list(abnormal)) > 0);
			assertEquals(tile[1], text(abnormal, R.id.title_center_text));
			assertEquals(Arrays.asList(tile).subList(2, tile.length), plates(abnormal));
			screen = abnormal;
		}
		List<String> row = texts(row(list(screen), "鄂A58826"));
		assertEquals(Arrays.asList("鄂A58826", "密闭"), row.subList(0, 2));
		// The row's third text is the alarm time, formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(row.get(2), row.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("正北", "武汉市江汉区常青路与唐家墩路交汇处"), row.subList(3, 5));
		row(list(screen), "鄂A58826").performClick();
		assertOpensVehicle(screen, "鄂A58826", "013871000011");
	}

	@Test
	public void abnormalSearchFiltersByPlateOrPlaceAndClearOrBackRestores() {
		login();
		RoleAbnormalVehicleActivity screen = open(RoleAbnormalVehicleActivity.class,
				new Intent(context, RoleAbnormalVehicleActivity.class).putExtra("type", 0)).get();
		waitFor("the vehicles", () -> rows(list(screen)) == 2);
		screen.findViewById(R.id.title_right_iv).performClick();
		idle();
		EditText edit = (EditText) screen.findViewById(R.id.title_search_edit);
		// Lower-case input still matches, and the highlight keeps the plate's own upper case,
		// "A465".
		edit.setText("a465");
		screen.findViewById(R.id.title_right_text).performClick();
		idle();
		assertEquals(Arrays.asList("鄂A46520"), plates(screen));
		assertEquals("A465", highlighted(row(list(screen), "鄂A46520"), R.id.vehicle_no));

		// Matches on the place text instead of the plate.
		edit.setText("唐家墩");
		screen.findViewById(R.id.title_right_text).performClick();
		idle();
		assertEquals(Arrays.asList("鄂A23456"), plates(screen));
		row(list(screen), "鄂A23456").performClick();
		assertOpensVehicle(screen, "鄂A23456", "013871000002");

		// A tap near the right edge of the field hits its clear control, which empties it and
		// restores the full list.
		tap(edit, edit.getWidth() - 8, 10);
		assertEquals("", edit.getText().toString());
		assertEquals(Arrays.asList("鄂A23456", "鄂A46520"), plates(screen));

		edit.setText("46520");
		screen.findViewById(R.id.title_right_text).performClick();
		// Back while filtered restores the list and title instead of finishing; only a second back
		// finishes the screen.
		screen.findViewById(R.id.title_back_iv).performClick();
		idle();
		assertEquals(Arrays.asList("鄂A23456", "鄂A46520"), plates(screen));
		assertTrue(shows(screen, "未密闭车辆"));
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.title_back_iv).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchRefusesEmptyInputAndNoNetwork() {
		Activity main = queryTab();
		RoleSearchInfoActivity plate = tile(main, "车牌号", RoleSearchInfoActivity.class);
		plate.findViewById(R.id.btn_query).performClick();
		assertTrue(shows(plate, "请输入车牌号!"));
		RoleSearchInfoActivity company = tile(main, "公司", RoleSearchInfoActivity.class);
		company.findViewById(R.id.btn_query).performClick();
		assertTrue(shows(company, "请输入查询信息!"));
		type(company, R.id.edit_info, "渣土");
		// With no active network the search shows the warning and starts nothing.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		company.findViewById(R.id.btn_query).performClick();
		assertTrue(shows(company, "网络未连接，请检查网络!"));
		assertNull(nextStarted(company));
	}

	@Test
	public void listsSayWhenNothingMatches() {
		login();
		RoleQueryVehicleListActivity vehicles = open(RoleQueryVehicleListActivity.class,
				new Intent(context, RoleQueryVehicleListActivity.class).putExtra("keyWord", "鄂A999")).get();
		waitForText(vehicles, "没有相关车辆!");
		RoleQueryEnterpriseListActivity companies = open(RoleQueryEnterpriseListActivity.class,
				new Intent(context, RoleQueryEnterpriseListActivity.class).putExtra("keyWord", "混凝土")).get();
		waitForText(companies, "未查到相关企业!");

		JsonArray all = BackendServer.db().getAsJsonArray("vehicles");
		for (int i = all.size() - 1; i >= 0; i--) {
			// Loops from the end so removing an element does not skip the next; every vehicle with
			// DepartmentId 6 goes, leaving the company at index 5 with none.
			if (all.get(i).getAsJsonObject().getAsJsonObject("Vehicle").get("DepartmentId").getAsInt() == 6) {
				all.remove(i);
			}
		}
		EnterpriseDetailActivity company = open(EnterpriseDetailActivity.class, new Intent(context, EnterpriseDetailActivity.class)
				.putExtra("data", BackendServer.db().getAsJsonArray("enterprises").get(5).toString())).get();
		waitForText(company, "没有找到相关数据");
		assertTrue(shows(company, "共有0个搜索结果"));

		for (JsonElement alarm : BackendServer.db().getAsJsonArray("alarms")) {
			// Marking every alarm as over empties the type 2 list.
			alarm.getAsJsonObject().addProperty("IsOver", 1);
		}
		RoleAbnormalVehicleActivity abnormal = open(RoleAbnormalVehicleActivity.class,
				new Intent(context, RoleAbnormalVehicleActivity.class).putExtra("type", 2)).get();
		waitForText(abnormal, "没有车辆数据!");
	}

	@Test
	public void vehicleListLoadsTheNextPageOnScrollUntilTheLast() {
		login();
		RoleQueryVehicleListActivity screen = open(RoleQueryVehicleListActivity.class,
				new Intent(context, RoleQueryVehicleListActivity.class).putExtra("keyWord", "鄂A")).get();
		ListView list = list(screen);
		waitFor("the first page", () -> rows(list) == 15);
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> rows(list) == 17);
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(17, rows(list));
		assertTrue(plates(screen).contains("鄂A90352"));
		assertFalse(shows(screen, "没有相关车辆!"));
	}
}

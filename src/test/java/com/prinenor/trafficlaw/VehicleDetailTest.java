/*
 * Tests the vehicle detail screen against the backend's JSON database. Each test logs in, opens
 * VehicleDetailActivity with a JSON "data" extra naming a plate and a device, waits for a loaded
 * sign and then reads views, grid adapter items and the tabs' list views. Tests that need other
 * data edit the backend database before the screen is opened. The alarm and violation lists are
 * reached through the private fragment fields mVehicleInfoFragmentB and mVehicleInfoFragmentC, so
 * renaming those fields breaks these tests.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer;

/** The vehicle detail screen: its status, today's alarms, its violations and the way to its track. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailTest extends AppTestBase {

	/**
	 * The extra for the first vehicle, shared by tests that need no other data.
	 */
	private static final String A12345 = "{\"vehicleNo\":\"鄂A12345\",\"deviceNo\":\"013871000001\"}";

	/** Logs in and opens the screen as a list row does. */
	private VehicleDetailActivity open(String data) {
		// Taking the activity started by login clears it, so a later nextStarted sees only what
		// the detail screen starts.
		nextStarted(login());
		Intent intent = new Intent(context, VehicleDetailActivity.class);
		// With null the extra is left out entirely, which is the case
		// withoutDataTheScreenSaysSoAndOpensNoTrack covers.
		if (data != null) {
			intent.putExtra("data", data);
		}
		return open(VehicleDetailActivity.class, intent).get();
	}

	private VehicleDetailActivity openLoaded(String plate, String device) {
		// The JSON is built by concatenation with no escaping, so plate and device must not
		// contain quotes or backslashes.
		VehicleDetailActivity detail = open("{\"vehicleNo\":\"" + plate + "\",\"deviceNo\":\"" + device + "\"}");
		// The status grid gets its adapter only once the vehicle has loaded, so its presence is
		// the sign to wait for.
		waitFor("the vehicle", () -> ((GridView) detail.findViewById(R.id.zhuangtai_grid)).getAdapter() != null);
		return detail;
	}

	private static List<Object> icons(VehicleDetailActivity detail) {
		GridView grid = (GridView) detail.findViewById(R.id.zhuangtai_grid);
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item must be a map; its "imgId" value is the drawable resource id of
			// the status icon.
			out.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("imgId"));
		}
		return out;
	}

	private static int background(Activity parent, int id) {
		// Compares backgrounds by the resource id they were created from, not by pixels.
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int loadColor(Activity parent) {
		// The load cell's background must be a ColorDrawable, otherwise the cast fails.
		return ((ColorDrawable) parent.findViewById(R.id.zaizhong).getBackground()).getColor();
	}

	private static ListView list(VehicleDetailActivity detail, String fragment) {
		Fragment page = ReflectionHelpers.getField(detail, fragment);
		return (ListView) page.getView().findViewById(R.id.list_view);
	}

	private static List<String> row(ListView list, int i) {
		// Offsets by the header count so row 0 is the first data row, and builds a fresh row view
		// with no convertView, so rows off screen can be read too.
		return texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
	}

	@Test
	public void vehicleTabShowsTheStatusAndOpensItsSections() {
		VehicleDetailActivity detail = openLoaded("鄂A12345", "013871000001");
		assertEquals("鄂A12345", text(detail, R.id.title_center_text));
		// Ten status icons in a fixed order; later tests index into this same order (5, 6, 7, 9,
		// 1).
		assertEquals(Arrays.<Object>asList(R.drawable.icon_acc_green, R.drawable.icon_zuo_normal, R.drawable.icon_you_normal,
				R.drawable.icon_jin_green, R.drawable.icon_yuan_normal, R.drawable.icon_bass_normal, R.drawable.icon_zaizhong_green,
				R.drawable.icon_chaosu_normal, R.drawable.icon_youlu_green, R.drawable.icon_mibi_green), icons(detail));
		assertEquals("32km/h", text(detail, R.id.sudu));
		assertEquals("重载", text(detail, R.id.zaizhong));
		assertEquals(0xff72d572, loadColor(detail));
		assertEquals("行驶", text(detail, R.id.xihuo));
		assertEquals(R.drawable.i_bd_on, background(detail, R.id.gps));
		assertEquals(R.drawable.i_mobile_on, background(detail, R.id.xinhao));
		long gps = BackendServer.db().getAsJsonArray("vehicles").get(0).getAsJsonObject()
				.getAsJsonObject("RealTimeStatus").get("GpsTime").getAsLong();
		// The time cell is the GPS time formatted by clock, followed by a minute count in
		// parentheses, such as "(12分)".
		assertTrue(text(detail, R.id.shijian), text(detail, R.id.shijian).matches(clock(gps) + "\\(\\d+分\\)"));

		ListView info = (ListView) detail.findViewById(R.id.xinxi_list);
		detail.findViewById(R.id.xinxi).performClick();
		idle();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(Arrays.asList("所属公司 :", "武汉江城渣土运输有限公司", "设备号 :", "013871000001", "运输许可证 :", "鄂交运管许可汉字420103号",
				"道路运输证 :", "420103200238", "车身颜色 :", "黄色"), all(info));
		detail.findViewById(R.id.xinxi).performClick();
		assertEquals(View.GONE, info.getVisibility());

		ListView more = (ListView) detail.findViewById(R.id.more_list);
		detail.findViewById(R.id.more).performClick();
		idle();
		// The more list has 35 rows, and opening it scrolls the page down so it can be seen.
		assertEquals(35, rows(more));
		assertEquals(Arrays.asList("车主姓名 :", "王建国"), row(more, 0));
		assertTrue(((ScrollView) detail.findViewById(R.id.scroll_view)).getScrollY() > 0);
		detail.findViewById(R.id.more).performClick();
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aRecreatedScreenLoadsItsVehicleAgain() {
		nextStarted(login());
		Intent intent = new Intent(context, VehicleDetailActivity.class).putExtra("data", A12345);
		ActivityController<VehicleDetailActivity> screen = Robolectric.buildActivity(VehicleDetailActivity.class, intent).setup();
		// The screen is recreated after full setup, so the new instance must fetch the vehicle
		// again rather than keep the old views.
		screen.recreate();
		waitFor("the vehicle", () -> ((GridView) screen.get().findViewById(R.id.zhuangtai_grid)).getAdapter() != null);
		assertEquals("重载", text(screen.get(), R.id.zaizhong));
	}

	@Test
	public void statusCellsAndIconsFollowTheVehiclesState() {
		List<Object> icons = icons(openLoaded("鄂A51762", "013871000004"));
		assertEquals(R.drawable.icon_bass_green, icons.get(5));
		assertEquals(R.drawable.icon_chaosu_red, icons.get(7));

		// Another attachment after the load sensor's leaves its state shown.
		JsonObject other = new JsonObject();
		other.addProperty("AttachId", 1);
		// The extra attachment is appended after the load sensor's entry, and the load icon, text
		// and colour still show overload.
		status("鄂A12366").getAsJsonArray("Attach").add(other);
		VehicleDetailActivity overloaded = openLoaded("鄂A12366", "013871000006");
		assertEquals(R.drawable.icon_zuo_green, icons(overloaded).get(1));
		assertEquals(R.drawable.icon_zaizhong_red, icons(overloaded).get(6));
		assertEquals("超载", text(overloaded, R.id.zaizhong));
		assertEquals(0xfff4511e, loadColor(overloaded));

		assertEquals(R.drawable.icon_mibi_red, icons(openLoaded("鄂A46520", "013871000014")).get(9));

		VehicleDetailActivity offline = openLoaded("鄂A95560", "013871000008");
		assertEquals("通讯中断", text(offline, R.id.xihuo));
		assertEquals(R.drawable.i_bd_off, background(offline, R.id.gps));
		assertEquals(R.drawable.i_mobile_off, background(offline, R.id.xinhao));
		// A vehicle with a signal but no position shows GPS off and mobile on.
		VehicleDetailActivity unlocated = openLoaded("鄂A12388", "013871000012");
		assertEquals(R.drawable.i_bd_off, background(unlocated, R.id.gps));
		assertEquals(R.drawable.i_mobile_on, background(unlocated, R.id.xinhao));
	}

	@Test
	public void alarmTabListsTodaysAlarmsOfTheDevice() {
		VehicleDetailActivity detail = open(A12345);
		clickText(detail, "报警信息");
		ListView alarms = list(detail, "mVehicleInfoFragmentB");
		waitFor("the alarms", () -> rows(alarms) > 0);
		// The device has three alarms; the one at index 2 in the database appears first, so the
		// list shows the newest first.
		assertEquals(3, rows(alarms));
		JsonObject newest = BackendServer.db().getAsJsonArray("alarms").get(2).getAsJsonObject();
		assertEquals(Arrays.asList(clock(newest.get("AlarmStartTimeStamp").getAsLong()), "车牌号: 鄂A12345", "报警类型: 超速", "报警持续时间: 2分钟", "报警次数: 1", "是否结束: 结束",
				"武汉市江汉区建设大道568号附近", "报警来源: 平台"), row(alarms, 0));
		assertEquals("报警来源: 设备", row(alarms, 1).get(7));
	}

	@Test
	public void violationTabListsTheVehiclesReports() {
		// One of the vehicle's reports has no time; it is listed last, with a blank one.
		JsonArray all = BackendServer.db().getAsJsonArray("reports");
		// Walks from the end down to index 1, so index 0, the report row 0 is checked against, is
		// never touched; only the last matching report loses its time.
		for (int i = all.size() - 1; i > 0; i--) {
			if (all.get(i).getAsJsonObject().get("vehicleNo").getAsString().equals("鄂A12345")) {
				all.get(i).getAsJsonObject().remove("eventTime");
				break;
			}
		}
		VehicleDetailActivity detail = open(A12345);
		clickText(detail, "违章信息");
		ListView reports = list(detail, "mVehicleInfoFragmentC");
		waitFor("the reports", () -> rows(reports) > 0);
		assertEquals(4, rows(reports));
		String time = BackendServer.db().getAsJsonArray("reports").get(0).getAsJsonObject().get("eventTime").getAsString();
		assertEquals(Arrays.asList(time.replace("T", " "), "鄂A12345", "未密闭运输", "武汉市江汉区建设大道568号"), row(reports, 0));
		// The report with no time comes last, and its time cell shows a single space.
		assertEquals(" ", row(reports, 3).get(0));
	}

	@Test
	public void trackOpensTheHistoryMapWithTheSameVehicle() {
		VehicleDetailActivity detail = open(A12345);
		clickText(detail, "轨迹");
		Intent track = nextStarted(detail);
		assertEquals(HistoryMapActivity.class.getName(), track.getComponent().getClassName());
		// The track intent's data extra is parsed back to check that the plate and the device were
		// passed on unchanged.
		JsonObject data = JsonParser.parseString(track.getStringExtra("data")).getAsJsonObject();
		assertEquals("鄂A12345", data.get("vehicleNo").getAsString());
		assertEquals("013871000001", data.get("deviceNo").getAsString());
	}

	@Test
	public void withoutDataTheScreenSaysSoAndOpensNoTrack() {
		VehicleDetailActivity detail = open(null);
		assertEquals("车牌未录入", text(detail, R.id.title_center_text));
		clickText(detail, "轨迹");
		assertTrue(shows(detail, "车辆详情信息为空!"));
		// No activity is started when the data is missing.
		assertNull(nextStarted(detail));
		clickText(detail, "报警信息");
		assertTrue(shows(detail, "缺少查询数据!"));
	}

	@Test
	public void unknownVehicleAndEmptyListsShowTheirMessages() {
		VehicleDetailActivity detail = open("{\"vehicleNo\":\"鄂A00000\",\"deviceNo\":\"013871000099\"}");
		waitForText(detail, "获取信息失败!");
		// The status cell shows its failure text when the vehicle is not found.
		assertEquals("未获取到数据", text(detail, R.id.xihuo));
		clickText(detail, "报警信息");
		waitForText(detail, "没有报警信息!");
		clickText(detail, "违章信息");
		waitForText(detail, "没有违章信息!");

		// A request the server fails says so.
		BackendServer.db().getAsJsonArray("vehicles").add(new JsonObject());
		VehicleDetailActivity failed = open("{\"vehicleNo\":\"鄂A00001\",\"deviceNo\":\"013871000099\"}");
		waitForText(failed, "网络连接失败请检查网络!");
	}

	@Test
	public void alarmsAndReportsLoadTheNextPageAtTheEnd() {
		JsonArray alarms = BackendServer.db().getAsJsonArray("alarms"), reports = BackendServer.db().getAsJsonArray("reports");
		// Fifteen copies of each first entry; both belong to 鄂A12345, so the vehicle has 3 + 15 =
		// 18 alarms and 4 + 15 = 19 reports.
		for (int i = 0; i < 15; i++) {
			alarms.add(alarms.get(0).deepCopy());
			reports.add(reports.get(0).deepCopy());
		}
		VehicleDetailActivity detail = open(A12345);
		clickText(detail, "报警信息");
		ListView alarmList = list(detail, "mVehicleInfoFragmentB");
		waitFor("the first alarms", () -> rows(alarmList) == 15);
		scrollToEnd(alarmList);
		// The first page holds 15 rows; scrolling to the end loads the remaining 3, giving 18.
		waitFor("the next alarms", () -> rows(alarmList) == 18);

		clickText(detail, "违章信息");
		ListView reportList = list(detail, "mVehicleInfoFragmentC");
		waitFor("the first reports", () -> rows(reportList) == 15);
		scrollToEnd(reportList);
		// The reports page the same way: 15, then the remaining 4, giving 19.
		waitFor("the next reports", () -> rows(reportList) == 19);
		settle();
		// After settling the count stays at 19 and no 加载更多 footer is shown, so the list asks for
		// no further page.
		assertEquals(19, rows(reportList));
		assertFalse(shows(detail, "加载更多"));
	}
}

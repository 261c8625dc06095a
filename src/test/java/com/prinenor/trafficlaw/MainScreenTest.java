/*
 * Robolectric tests drive the role main screen, its side menu, the statistics tab, user info,
 * report detail, the password screen and logout, using the shared AppTestBase helpers. mainScreen
 * logs in, builds the main activity from the intent the login screen started, and waits until the
 * statistics are drawn; userInfo and passwordScreen build on it, so each test reaches its screen
 * through the same chain of started intents. Expected values come from BackendServer's data rather
 * than constants: statsReply posts to the statistics endpoint with the app's own AppToken, and the
 * reports test edits the db before the screen loads it.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinenor.trafficlaw.role.RoleMainActivity;

import backend.BackendServer;

/** The main screen, its side menu and statistics tab, user info, report detail, password change and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	/** Logs in (with 自动登录 checked when asked) and opens the main screen as the login screen starts it. */
	private RoleMainActivity mainScreen(boolean autoLogin) {
		LoginActivity login = login();
		((CheckBox) login.findViewById(R.id.cb_auto)).setChecked(autoLogin);
		// The login screen has already queued the main screen's intent; nextStarted hands that
		// intent over and open builds the activity from it.
		RoleMainActivity main = open(RoleMainActivity.class, nextStarted(login)).get();
		// 出土量 is the first tile's name (see the statistics test), so its presence means the stats
		// reply has been drawn; later tile reads depend on this wait.
		waitFor("the statistics", () -> shows(main, "出土量"));
		return main;
	}

	private UserInfoActivity userInfo(RoleMainActivity main) {
		// On the main screen title_back_iv opens the side menu instead of leaving, and 用户信息 is one
		// of the menu's rows.
		main.findViewById(R.id.title_back_iv).performClick();
		tap(main, "用户信息");
		UserInfoActivity user = open(UserInfoActivity.class, nextStarted(main)).get();
		// The first page of reports carries the count 15; loading the second page raises it to 18,
		// which the paging test waits for.
		waitFor("the reports", () -> shows(user, "上报记录 15次"));
		return user;
	}

	/** Taps the row or item that shows this text, as a finger on the text reaches it. */
	private static void tap(Activity activity, String text) {
		// find returns null when the text is not shown, so a missing text fails here with a
		// NullPointerException on the next line.
		View view = find(activity.getWindow().getDecorView(), text);
		// Text inside a list row or grid item is usually not clickable itself; climbing the
		// parents reaches the view that handles the touch, as a finger on the text would.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		// performClick returns true only when a click listener ran, so the assert fails if the
		// reached view ignores clicks.
		assertTrue(view.performClick());
		// Lets posted work such as started activities and loads run before the caller checks the
		// result.
		idle();
	}

	private static View find(View view, String text) {
		// Hidden subtrees are skipped whole, so text in a GONE tab or a closed menu is never
		// matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The search is depth-first in child order and the instanceof check runs on each pass, so
		// a plain View falls through to null; the first match in that order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** True once the image shows a picture served by the stand-in (64x48) instead of its square placeholder. */
	private static boolean served(ImageView view) {
		Drawable d = view.getDrawable();
		// A 64x48 bitmap gives 64*3 = 192 and 48*4 = 192, so it passes; a square placeholder (w =
		// h) gives 3w against 4w and fails unless both are zero.
		return d instanceof BitmapDrawable && d.getIntrinsicWidth() * 3 == d.getIntrinsicHeight() * 4;
	}

	private boolean autoLogin() {
		// Reads the flag the login screen stores; a key that was never written reads as false,
		// i.e. auto-login off.
		return context.getSharedPreferences("shp_data", Context.MODE_PRIVATE).getBoolean("auto_check", false);
	}

	@Test
	public void mainScreenSwitchesTabsAndItsMenuShowsTheUser() {
		RoleMainActivity main = mainScreen(false);
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
		// Only the statistics fragment is in the frame at first; the query tab adds a second child
		// and hides the first instead of replacing it.
		assertEquals(1, frame.getChildCount());
		main.findViewById(R.id.radio_query).performClick();
		idle();
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
		assertTrue(texts(frame.getChildAt(1)).contains("车牌号"));
		main.findViewById(R.id.radio_statistics).performClick();
		idle();
		// Switching back only toggles visibility, so both fragments stay in the frame.
		assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
		assertEquals(View.GONE, frame.getChildAt(1).getVisibility());

		// The user's name appears only in the side menu, so it is absent until the menu opens.
		assertFalse(shows(main, "张伟"));
		main.findViewById(R.id.title_back_iv).performClick();
		// Joining the menu's texts in view order lets one startsWith check fix the order of the
		// rows: name, phone, 用户信息, 退出登录, then the version.
		String menu = String.join("|", texts(main.getWindow().getDecorView()));
		assertTrue(menu, menu.startsWith("张伟|13807150001|用户信息|退出登录|版本(1.0)|"));
		// The first back closes the menu; only the second one asks the exit question, and the
		// screen stays open while it is asked.
		back(main);
		assertFalse(shows(main, "张伟"));
		assertFalse(shows(main, "确定退出城市执法?"));
		back(main);
		assertTrue(shows(main, "确定退出城市执法?"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void statisticsShowTodaysTilesThenYesterdaysAfterTheToggle() throws Exception {
		RoleMainActivity main = mainScreen(false);
		// Querying BackendServer directly makes the expected figures follow its data instead of
		// fixed numbers.
		JsonObject stats = statsReply();
		JsonArray base = stats.getAsJsonArray("BaseData");
		// BaseData's second entry feeds base_site_num and its first feeds base_veh_num.
		assertEquals(base.get(1).getAsJsonObject().get("Count").getAsString(), text(main, R.id.base_site_num));
		assertEquals(base.get(0).getAsJsonObject().get("Count").getAsString(), text(main, R.id.base_veh_num));
		TextView time = (TextView) main.findViewById(R.id.time_tv);
		// Today's header holds the ISO date followed by a space and more text; after the toggle it
		// holds yesterday's date alone, as the exact check below shows.
		assertTrue(time.getText().toString().startsWith(LocalDate.now() + " "));
		GridView grid = (GridView) main.findViewById(R.id.grid);
		assertEquals(tiles(stats.getAsJsonObject("TodayData")), tiles(grid));
		// Count is printed with JsonElement.toString, so a number shows without quotes, matching
		// the grid cell's name, count and unit texts.
		assertEquals("出土量|" + stats.getAsJsonObject("TodayData").getAsJsonArray("StatsData").get(0).getAsJsonObject().get("Count") + "|方",
				String.join("|", texts(grid.getChildAt(0))));
		// The tenth tile, index 9, carries the suspicious_site icon.
		assertEquals(R.drawable.suspicious_site, ((Map<?, ?>) grid.getAdapter().getItem(9)).get("img"));

		main.findViewById(R.id.yester_day).performClick();
		idle();
		assertEquals(LocalDate.now().minusDays(1).toString(), time.getText().toString());
		assertEquals(tiles(stats.getAsJsonObject("YesdayData")), tiles(grid));
		// Guards against data where both days are equal, which would let the check above pass
		// without the toggle doing anything.
		assertFalse(tiles(grid).equals(tiles(stats.getAsJsonObject("TodayData"))));
	}

	/** What the stand-in answers the logged-in user for /api/Stats/Query. */
	private static JsonObject statsReply() throws Exception {
		// start() gives the base address the app also talks to; posting with the same AppToken as
		// the app gets the reply the app got.
		HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/api/Stats/Query").openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("AppToken", MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
		try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
			// Only ReturnValue is kept; callers read BaseData, TodayData and YesdayData from it.
			return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("ReturnValue");
		}
	}

	/** The ten tiles a day shows: its figures but the last, which has no icon. */
	private static String tiles(JsonObject day) {
		// Each of the first ten entries becomes "TypeName CountUnit", e.g. TypeName 出土量, Count 12,
		// Unit 方 gives "出土量 12方"; fewer than ten entries makes data.get throw.
		JsonArray data = day.getAsJsonArray("StatsData");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			JsonObject tile = data.get(i).getAsJsonObject();
			out.add(tile.get("TypeName").getAsString() + " " + tile.get("Count") + tile.get("Unit").getAsString());
		}
		return out.toString();
	}

	private static String tiles(GridView grid) {
		List<String> out = new ArrayList<String>();
		// The adapter's items are maps keyed name, num, text and img; both overloads render
		// through List.toString, so the comparison checks order as well as content.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Map<?, ?> tile = (Map<?, ?>) grid.getAdapter().getItem(i);
			out.add(tile.get("name") + " " + tile.get("num") + tile.get("text"));
		}
		return out.toString();
	}

	@Test
	public void userInfoShowsTheUserAndPagesThroughOwnReports() {
		// One of the reports has no time; it is listed last, with a blank one.
		for (JsonElement report : BackendServer.db().getAsJsonArray("reports")) {
			// Only the logged-in user's first report loses its eventTime, and this must happen
			// before the screen opens so the list loads the changed db.
			if (report.getAsJsonObject().get("CreateUser").getAsString().equals("zhangwei")) {
				report.getAsJsonObject().remove("eventTime");
				break;
			}
		}
		UserInfoActivity user = userInfo(mainScreen(false));
		assertEquals("张伟", text(user, R.id.name));
		assertEquals("13807150001", text(user, R.id.phone));
		// The photo arrives after the texts; served tells the loaded bitmap apart from the
		// placeholder.
		waitFor("the photo", () -> served((ImageView) user.findViewById(R.id.user_img)));

		ListView list = (ListView) user.findViewById(R.id.list_view);
		// Selecting the second-to-last entry scrolls to the end of the list, which makes the
		// screen ask for the next page.
		list.setSelection(list.getCount() - 2);
		waitFor("the second page", () -> shows(user, "上报记录 18次"));
		// getCount includes header and footer views, so both are subtracted to count only report
		// rows.
		assertEquals(18, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertFalse(shows(user, "鄂B12088"));
		List<String> shown = all(list);
		assertEquals(" ", shown.get(shown.size() - 2));
	}

	@Test
	public void reportDetailShowsTheRecordItsPhotosAndOpensTheTrack() {
		UserInfoActivity user = userInfo(mainScreen(false));
		tap(user, "鄂A12345");
		EnforceDetailActivity detail = open(EnforceDetailActivity.class, nextStarted(user)).get();
		// "车牌号 :" shows only once the vehicle query has answered, so the rows are read after it.
		waitFor("the vehicle query", () -> shows(detail, "车牌号 :"));
		String rows = String.join("|", texts(detail.findViewById(R.id.info_list)));
		assertTrue(rows, rows.startsWith("车牌号 :|鄂A12345|车辆详情|区域 :|江汉区|"));
		GridView photos = (GridView) detail.findViewById(R.id.img_grid);
		assertEquals(2, photos.getAdapter().getCount());
		// Thumbnails load separately from the record; both grid cells must show served bitmaps.
		waitFor("the thumbnails", () -> served((ImageView) photos.getChildAt(0)) && served((ImageView) photos.getChildAt(1)));

		clickText(detail, "轨迹");
		Intent track = nextStarted(detail);
		assertEquals(HistoryMapActivity.class.getName(), track.getComponent().getClassName());
		// The track screen gets the plate and device number as a JSON string in the data extra;
		// the exact string match also fixes key order.
		assertEquals("{\"vehicleNo\":\"鄂A12345\",\"deviceNo\":\"013871000001\"}", track.getStringExtra("data"));
	}

	private ModifyPwdActivity passwordScreen() {
		UserInfoActivity user = userInfo(mainScreen(false));
		user.findViewById(R.id.edit_pwd).performClick();
		// Each password test starts from a fresh login and user info screen; edit_pwd starts the
		// password screen.
		return open(ModifyPwdActivity.class, nextStarted(user)).get();
	}

	private static void submit(ModifyPwdActivity screen, String old, String pwd, String confirm) {
		type(screen, R.id.old_pwd_et, old);
		type(screen, R.id.new_pwd_et, pwd);
		type(screen, R.id.confirm_pwd_et, confirm);
		// submit clicks and idles, so any field message or the confirmation dialog is visible when
		// it returns.
		screen.findViewById(R.id.submmit_btn).performClick();
		idle();
	}

	@Test
	public void passwordChangeLogsInWithTheNewPasswordOnly() {
		ModifyPwdActivity screen = passwordScreen();
		submit(screen, "123456", "abc789", "abc789");
		// Submitting only opens the confirmation; 修改 in that dialog sends the change.
		clickText(screen, "修改");
		waitFor("the change", screen::isFinishing);
		assertEquals("密码修改成功!", texts(ShadowToast.getLatestToast().getView()).get(0));
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

		// Clearing the app's user before each login makes each attempt start logged out; the new
		// password must work and the old one must then fail with no user stored.
		MyApplication.getApp().setUser(null);
		login("zhangwei", "abc789");
		MyApplication.getApp().setUser(null);
		LoginActivity old = open(LoginActivity.class, new Intent()).get();
		type(old, R.id.edit_account, "zhangwei");
		type(old, R.id.edit_password, "123456");
		old.findViewById(R.id.btn_login).performClick();
		waitForText(old, "用户名或密码错误!");
		assertNull(MyApplication.getApp().getLoginUser());
	}

	@Test
	public void passwordScreenChecksItsFieldsAndAWrongOldPasswordFails() {
		ModifyPwdActivity screen = passwordScreen();
		submit(screen, "", "abc789", "abc789");
		// Each invalid entry shows its own message and stops before the confirmation, as the check
		// after the last one shows; the checks run old, new, confirm, mismatch, then same-as-old.
		assertTrue(shows(screen, "旧密码不能为空!"));
		submit(screen, "123456", "", "");
		assertTrue(shows(screen, "新密码不能为空!"));
		submit(screen, "123456", "abc789", "");
		assertTrue(shows(screen, "请确认密码!"));
		submit(screen, "123456", "abc789", "abc788");
		assertTrue(shows(screen, "两次输入密码不一致!"));
		submit(screen, "123456", "123456", "123456");
		assertTrue(shows(screen, "新密码不能填写与旧密码相同!"));
		assertFalse(shows(screen, "确认修改密码?"));

		// A wrong old password passes every field check, so it reaches the backend, which refuses
		// it; the screen stays open and starts nothing.
		submit(screen, "654321", "abc789", "abc789");
		clickText(screen, "修改");
		waitForText(screen, "密码修改失败!");
		assertNull(nextStarted(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logoutFromTheMenuTurnsAutoLoginOffAndShowsLogin() {
		RoleMainActivity main = mainScreen(true);
		// mainScreen(true) leaves auto_check on, so reading false afterwards shows logout cleared
		// it.
		assertTrue(autoLogin());
		main.findViewById(R.id.title_back_iv).performClick();
		tap(main, "退出登录");
		// 确定 is the confirmation dialog's button; logout then finishes the main screen and starts
		// login.
		clickText(main, "确定");
		assertFalse(autoLogin());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void logoutFromUserInfoFinishesEveryScreen() {
		RoleMainActivity main = mainScreen(true);
		UserInfoActivity user = userInfo(main);
		// User info's right title icon logs out; confirming finishes the main screen below it as
		// well as user info.
		View icon = user.findViewById(R.id.title_right_iv);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		clickText(user, "确认");
		assertFalse(autoLogin());
		assertTrue(main.isFinishing());
		assertTrue(user.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(user).getComponent().getClassName());
	}
}

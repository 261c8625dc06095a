package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.DatabaseEnfroce;
import com.prinenor.trafficlaw.global.FileDatabaseHelper;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.role.RoleMapPoiSearchActivity;
import com.prinenor.trafficlaw.service.EnforceFileUploadService;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** What the tests share: the backend stand-in, the device's fix, waiting for replies, logging in. */
public abstract class AppTestBase {

	/** The address of the stand-in device fix. */
	protected static final String MY_ADDRESS = "武汉市江汉区新华路218号";

	static {
		// Runs once per test JVM for every test class; each test only resets the server's state.
		BackendServer.start();
	}

	protected Context context;

	@Before
	public void setUpBackendAndLocation() {
		BackendServer.reset();
		context = RuntimeEnvironment.getApplication();
		// The upload queue's helper keeps the first Application it is given; each test has a fresh one.
		ReflectionHelpers.setStaticField(FileDatabaseHelper.class, "mInstance", null);
		// Screens of earlier tests are never destroyed: a fresh bus keeps them from hearing this one.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// The app targets SDK 22, so the host gives it the legacy external storage.
		ShadowEnvironment.setIsExternalStorageLegacy(true);
		// (30.58, 114.27) is the fix that MY_ADDRESS and the place-search check expect the locate
		// button to return to.
		giveLocation(context, 30.5800, 114.2700);
	}

	/** Gives the device a GPS fix, as the host's LocationManager would. */
	public static void giveLocation(Context context, double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// The simulated fix reaches listeners through the main looper, so it is only delivered
		// after this idle.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; replies arrive on real threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// A 15 s deadline; each round idles, checks, then sleeps 20 ms while replies arrive on
		// their own threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked only after the condition, so a condition met in the last round still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Every text shown under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so only what a user could see is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so the lists compared in tests carry no blanks.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** True when the text is on the activity's screen (dialogs and the HUD included). */
	public static boolean shows(Activity activity, String text) {
		// Dialogs, popups and the HUD live in windows of their own, not under the activity's decor
		// view.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			if (String.join("\n", texts(windows.getRootView(name))).contains(text)) {
				return true;
			}
		}
		return String.join("\n", texts(activity.getWindow().getDecorView())).contains(text);
	}

	/** Clicks the view that shows this text, in any of the screen's windows. */
	public static void clickText(Activity activity, String text) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		List<View> roots = new ArrayList<View>();
		for (String name : windows.getViewRootNames()) {
			roots.add(windows.getRootView(name));
		}
		// The activity's decor view is tried last, after every other window.
		roots.add(activity.getWindow().getDecorView());
		for (View root : roots) {
			View view = find(root, text);
			if (view != null) {
				assertTrue(view.performClick());
				idle();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" on screen");
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched last to first, so where a text repeats, the one drawn on top
			// is clicked.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets replies that are under way arrive, for checks that something did not happen. */
	public static void settle() {
		// 40 rounds of 25 ms, about one second, with the looper idled after each sleep.
		for (int i = 0; i < 40; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	public static void waitForText(Activity activity, String text) {
		waitFor("\"" + text + "\"", () -> shows(activity, text));
	}

	/** Logs in through the login screen as zhangwei and returns the login screen. */
	public LoginActivity login() {
		return login("zhangwei", "123456");
	}

	public LoginActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_account)).setText(account);
		((TextView) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login reply comes on another thread; the logged-in user is the sign that it was
		// handled.
		waitFor("login", () -> MyApplication.getApp().getLoginUser() != null);
		return login;
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens what the screen started last, which must be an activity of that type. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = nextStarted(from);
		// If nothing was started, next is null and this line throws.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next).get();
	}

	/** Opens the activity and waits until it shows the text. */
	public static <T extends Activity> T open(Class<T> type, Intent intent, String shown) {
		T screen = open(type, intent).get();
		waitForText(screen, shown);
		return screen;
	}

	/** Logs in and opens the main screen on its 附近 tab. */
	public RoleMainActivity nearbyTab() {
		// The intent the login screen started is used to build the main screen.
		RoleMainActivity main = Robolectric.buildActivity(RoleMainActivity.class, nextStarted(login())).setup().get();
		// "出土量" is taken as the sign that the main screen has loaded.
		waitForText(main, "出土量");
		main.findViewById(R.id.radio_nearby).performClick();
		idle();
		return main;
	}

	/** The text of the activity's view with that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Puts the text into the activity's field with that id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses and releases the back key. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatch returns, so a view must not keep it.
		event.recycle();
	}

	/** A finger's tap at (x, y) on the view. */
	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Taps the map where it shows the point. */
	public static void tapAt(MapView map, LatLng point) {
		PointF at = map.getMap().getProjection().toScreen(point);
		tap(map, at.x, at.y);
	}

	/** Drags the view by (dx, dy) pixels from its centre. */
	public static void drag(View view, float dx, float dy) {
		drag(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
	}

	/** A finger put down at (x, y), moved by (dx, dy) in five steps and lifted. */
	public static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			// Five MOVEs at 1/5 to 5/5 of the way; with dx = -200 they land at -40, -80, -120,
			// -160, -200.
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
	}

	/** A tap on the row opens the vehicle's detail; dragging it left shows its 轨迹 button, whose tap opens the track. */
	public static void rowOpensDetailAndTrack(Activity list, ListView rows, int position, String data) {
		// getChildAt counts visible children, so position matches the adapter's position only
		// while the list is scrolled to the top and has no header.
		View row = rows.getChildAt(position);
		rows.performItemClick(row, position, position);
		Intent detail = nextStarted(list);
		assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(data, detail.getStringExtra("data"));
		float y = row.getTop() + row.getHeight() / 2f;
		// Starts 50 px from the right edge and drags 200 px left; the next line asserts that the
		// drag opens nothing.
		drag(rows, rows.getWidth() - 50, y, -200, 0);
		assertNull(nextStarted(list));
		// 20 px from the right edge is where the revealed 轨迹 button is expected.
		tap(rows, rows.getWidth() - 20, y);
		Intent track = nextStarted(list);
		assertEquals(HistoryMapActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(data, track.getStringExtra("data"));
	}

	/** A place search moves the screen's address, field and circle there; the locate button brings them back to my fix. */
	public static void placeSearchMovesTheCircleAndMyLocationBringsItBack(Activity screen) {
		MapView map = screen.findViewById(R.id.main_map);
		searchPlace(screen, "武昌火车站");
		assertEquals("武昌火车站(武昌区)", text(screen, R.id.my_address));
		assertEquals("武昌火车站(武昌区)", text(screen, R.id.poi_search_et));
		assertAt(30.529, 114.317, circle(map));

		screen.findViewById(R.id.location_user).performClick();
		idle();
		assertEquals(MY_ADDRESS, text(screen, R.id.my_address));
		assertEquals("", text(screen, R.id.poi_search_et));
		assertAt(30.58, 114.27, circle(map));
	}

	/** Taps the icon at the right end of the field. */
	public static void tapIcon(EditText field) {
		// Only an UP is sent, at x = width − 2; the test counts on the field acting on that
		// release inside its right-end icon.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
		idle();
	}

	/** Sets the latest dialog's pickers to 2024-06-03 09:30 and presses its positive button (or cancels it). */
	public static void pickTime(boolean ok) {
		// DatePicker months count from 0, so updateDate(2024, 5, 3) sets June 3.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2024, 5, 3);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(9);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentMinute(30);
		picker.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** The list's first row (child) that shows the text. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Clicks the list's row that shows the text. */
	public static void item(ViewGroup list, String text) {
		assertTrue(row(list, text).performClick());
		idle();
	}

	/** The list's rows, without its header and footer. */
	public static int rows(ListView list) {
		// getCount includes header and footer views, so both are taken off. For example, 12 with
		// one header and one footer gives 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of all the list's rows as its adapter shows them, without header and footer. */
	public static List<String> all(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions include the headers, hence the offset; a null convertView makes
			// every row a fresh view.
			out.addAll(texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)));
		}
		return out;
	}

	/** Scrolls the list as a finger would until its end shows. */
	public static void scrollToEnd(ListView list) {
		waitFor("the end of the list", () -> {
			// Half a list height per round; waitFor's 15 s deadline bounds a list that never
			// reaches its end.
			list.scrollListBy(list.getHeight() / 2);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
	}

	/** The map stand-in's markers. */
	public static List<Marker> markers(MapView map) {
		// These helpers read the map object's fields by name, so renaming "markers", "camera" or
		// "circles" there breaks them.
		return ReflectionHelpers.getField(map.getMap(), "markers");
	}

	/** The map stand-in's camera. */
	public static CameraPosition camera(MapView map) {
		return ReflectionHelpers.getField(map.getMap(), "camera");
	}

	/** The centre of the map's one circle, which must have a 2500 m radius. */
	public static LatLng circle(MapView map) {
		List<Object> circles = ReflectionHelpers.getField(map.getMap(), "circles");
		assertEquals(1, circles.size());
		// The radius is read from the circle's "o" options and must be exactly 2500.0.
		assertEquals(2500.0, (double) ReflectionHelpers.getField(ReflectionHelpers.getField(circles.get(0), "o"), "radius"), 0);
		return ReflectionHelpers.getField(circles.get(0), "center");
	}

	/** Asserts the point is (lat, lon) to 1e-9 degrees. */
	public static void assertAt(double lat, double lon, LatLng point) {
		assertAt(lat, lon, point, 1e-9);
	}

	/** Asserts the point is (lat, lon) to delta degrees. */
	public static void assertAt(double lat, double lon, LatLng point, double delta) {
		assertEquals(lat, point.latitude, delta);
		assertEquals(lon, point.longitude, delta);
	}

	/** Picks the first place the place search finds for the name, as the screen's search field opens it. */
	public static void searchPlace(Activity screen, String name) {
		screen.findViewById(R.id.poi_search_et).performClick();
		// The same request intent is handed back with the result below, so the screen matches it
		// as its own.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		RoleMapPoiSearchActivity search = open(RoleMapPoiSearchActivity.class, request).get();
		type(search, R.id.search_et, name);
		// Once the search has run, child 1 of the list is clicked as the first place found.
		idle();
		((ListView) search.findViewById(R.id.listview_poi)).getChildAt(1).performClick();
		// The search screen's result intent is delivered to the calling screen as RESULT_OK.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idle();
	}

	/** Typed in place of the field's text, a word that no place matches shows no rows and is asked for once, not again and again. */
	public static void noMatchIsAskedForOnce(Activity search) {
		Editable field = ((EditText) search.findViewById(R.id.search_et)).getText();
		// The whole text is replaced in one edit, so the field sees a single change rather than
		// one per character.
		field.replace(0, field.length(), "机场");
		Object asked = ReflectionHelpers.getField(search, "mPoiSearch");
		// A fixed 50 tasks instead of idle(), so a search that keeps posting itself cannot hold
		// the test up.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// With no match, the list still counts 2 entries.
		assertEquals(2, ((ListView) search.findViewById(R.id.listview_poi)).getCount());
		// The same object means no new search was started for the unmatched word.
		assertSame(asked, ReflectionHelpers.getField(search, "mPoiSearch"));
	}

	/** Gives the device a camera app for the intent action. */
	public static void cameraFor(String action) {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		// The intent for this action now resolves to an activity, so a screen that checks for a
		// camera finds one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
	}

	/** A GPS time (seconds) as the app shows it. */
	public static String clock(long seconds) {
		// GPS times are seconds and Date takes ms; the time is formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/** The backend stand-in's record of the vehicle. */
	public static JsonObject vehicle(String plate) {
		for (JsonElement v : BackendServer.db().getAsJsonArray("vehicles")) {
			if (v.getAsJsonObject().get("VehicleNo").getAsString().equals(plate)) {
				return v.getAsJsonObject();
			}
		}
		throw new AssertionError(plate);
	}

	/** The backend stand-in's RealTimeStatus of the vehicle. */
	public static JsonObject status(String plate) {
		return vehicle(plate).getAsJsonObject("RealTimeStatus");
	}

	/** The report the backend stand-in stored last. */
	public static JsonObject lastReport() {
		JsonArray reports = BackendServer.db().getAsJsonArray("reports");
		return reports.get(reports.size() - 1).getAsJsonObject();
	}

	/** What a screen hands the upload service over the bus. */
	public static class Uploader {
		/**
		 * Filled on whichever thread posts to the bus.
		 */
		final List<DatabaseEnfroce> handed = new ArrayList<DatabaseEnfroce>();

		/**
		 * The de.greenrobot bus finds the handler by the name onEvent and its parameter type.
		 */
		public void onEvent(List<DatabaseEnfroce> list) {
			handed.addAll(list);
		}
	}

	/** Lets the upload service show as running and returns what the screens hand it. */
	public static List<DatabaseEnfroce> runningUploader() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), EnforceFileUploadService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Arrays.asList(running));
		Uploader uploader = new Uploader();
		// Registers on the fresh default bus that setUp left for this test.
		EventBus.getDefault().register(uploader);
		return uploader.handed;
	}

	/** The entries' places in their report. */
	public static List<Integer> places(List<DatabaseEnfroce> entries) {
		List<Integer> out = new ArrayList<Integer>();
		for (DatabaseEnfroce entry : entries) {
			out.add(entry.position);
		}
		return out;
	}

	/** The upload queue's entries. */
	public static List<DatabaseEnfroce> queue() {
		// Binds the helper to this test's Application before the static query uses it; setUp
		// cleared the previous one.
		FileDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		return FileDatabaseHelper.queryFromDatabase("extra=?", new String[] {"data"});
	}
}

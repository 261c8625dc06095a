package com.prinenor.trafficlaw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.prinenor.trafficlaw.global.FileDatabaseHelper;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** What the tests share: the backend stand-in, the device's fix, waiting for replies, logging in. */
public abstract class AppTestBase {

	static {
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
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; replies arrive on real threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
		waitFor("login", () -> MyApplication.getApp().getUser_2() != null);
		return login;
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}

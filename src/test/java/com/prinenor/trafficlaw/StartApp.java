/*
 * Runs the app's launcher activity the way Android would and reports what it shows, for inspection
 * rather than assertion. It starts the backend server, gives the application a location fix, finds
 * the launcher class from the package manager's launch intent and sets that activity up, then show
 * prints the screen's texts and writes a PNG. If the account property is set, it fills the login
 * form, taps login, waits for the next started activity, builds it from that intent and shows it
 * too.
 */
package com.prinenor.trafficlaw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: the backend stand-in, then the launcher screen as Android opens it (MyApplication
 * first, from the manifest). Prints the screen's texts and saves a screenshot under target/.
 * With -Daccount= and -Dpassword= it logs in and shows the next screen too.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + BackendServer.start());
		Context context = RuntimeEnvironment.getApplication();
		AppTestBase.giveLocation(context, 30.5800, 114.2700);
		// The launch intent comes from the manifest, so the test follows whichever activity is
		// declared as the launcher instead of naming a class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		AppTestBase.idle();
		show(screen, "start-login");
		String account = System.getProperty("account");
		if (account != null) {
			((TextView) screen.findViewById(R.id.edit_account)).setText(account);
			((TextView) screen.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.btn_login).performClick();
			// Waits only for the next activity to be requested; the activity itself is then built
			// here from the captured intent.
			AppTestBase.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
			Intent next = shadowOf(screen).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity nextScreen = Robolectric.buildActivity(type, next).setup().get();
			// Forty 50 ms sleeps give about two seconds of real time, draining the main looper
			// after each, so answers from other threads can be posted and run before the
			// screenshot.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				AppTestBase.idle();
			}
			show(nextScreen, "start-next");
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		for (String text : AppTestBase.texts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so setup must have measured it; the
		// NATIVE graphics mode on the class makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is written relative to the working directory, so a missing target directory
		// makes the FileOutputStream throw.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}

/*
 * Tests drive LoginActivity under Robolectric against the in-process BackendServer, using helpers
 * from AppTestBase to type into fields, click, and wait for text, started intents or state. The
 * logged-in user lives on the MyApplication singleton, and the remembered account and password
 * live in the "shp_data" preferences. Tests that build several LoginActivity instances in a row
 * therefore see what the earlier instances stored. The update tests edit the backend's "version"
 * record to choose between the dialog, the silent start and no update. A shadow of
 * DownloadManager.Request lets the update service's download land in a real file.
 */
package com.prinenor.trafficlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.prinenor.trafficlaw.data.dict.DictAppData;
import com.prinenor.trafficlaw.role.RoleMainActivity;
import com.prinenor.trafficlaw.service.AppUpdateService;

import backend.BackendServer;

/** Login, the update check at start and the dictionary load. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.LegacyStorageRequest.class)
public class LoginTest extends AppTestBase {

	/** The host as Android gives it to an app targeting SDK 22: any public folder is allowed. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the real request being shadowed, so the override can call its real
		 * setDestinationUri.
		 */
		@RealObject
		private DownloadManager.Request request;

		/**
		 * Resolves the public folder for dirType and creates it if needed, then points the request
		 * at a file URI inside it. The test can then pre-create a file in the same folder through
		 * Environment.getExternalStoragePublicDirectory and watch the service act on it.
		 */
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
		}
	}

	/**
	 * Builds a fresh activity through its full lifecycle, fills both fields and clicks. It returns
	 * without waiting, so each caller waits for its own outcome.
	 */
	private LoginActivity press(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_account, account);
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * With both fields empty, only the account prompt is checked, so the account check comes
	 * first. The second press fills the account and leaves the password empty. No user is set
	 * afterwards, so neither press logged in.
	 */
	@Test
	public void screenChecksItsFieldsBeforeAnyRequest() {
		LoginActivity login = press("", "");
		assertTrue(shows(login, "请输入账号!"));
		login = press("zhangwei", "");
		assertTrue(shows(login, "请输入密码!"));
		assertNull(MyApplication.getApp().getLoginUser());
	}

	/**
	 * The user's name comes from the backend's login reply. The login screen starts
	 * RoleMainActivity and then finishes itself.
	 */
	@Test
	public void loginKeepsTheUserAndOpensTheMainScreen() {
		LoginActivity login = login();
		assertEquals("张伟", MyApplication.getApp().getLoginUser().ReturnValue.User.Name);
		assertEquals(RoleMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/**
	 * The error text comes from the server's reply, so the test waits for it rather than checking
	 * at once. The screen stays open and keeps no user.
	 */
	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() {
		LoginActivity login = press("zhangwei", "000000");
		waitForText(login, "用户名或密码错误!");
		assertNull(MyApplication.getApp().getLoginUser());
		assertFalse(login.isFinishing());
	}

	/**
	 * Four activities share the same preferences in sequence. The first stores the account and
	 * password because "remember" is ticked. The second finds both fields filled but starts
	 * nothing, because auto-login is still off. After auto-login is ticked, the third logs in by
	 * itself. The fourth runs with "remember" unticked.
	 */
	@Test
	public void rememberedPasswordIsFilledAndAutoLoginLogsIn() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) first.findViewById(R.id.cb_password)).setChecked(true);
		type(first, R.id.edit_account, "zhangwei");
		type(first, R.id.edit_password, "123456");
		first.findViewById(R.id.btn_login).performClick();
		waitFor("login", () -> nextStarted(first) != null);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangwei", text(again, R.id.edit_account));
		assertEquals("123456", text(again, R.id.edit_password));
		assertNull(nextStarted(again));

		((CheckBox) again.findViewById(R.id.cb_auto)).setChecked(true);
		// Clearing the user first means the wait below can only succeed through the third
		// activity's own login.
		MyApplication.getApp().setUser(null);
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor("auto login", () -> MyApplication.getApp().getLoginUser() != null);
		assertEquals(RoleMainActivity.class.getName(), nextStarted(auto).getComponent().getClassName());

		// Unticked at the next login, the option leaves no password stored.
		((CheckBox) auto.findViewById(R.id.cb_auto)).setChecked(false);
		LoginActivity unticked = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) unticked.findViewById(R.id.cb_password)).setChecked(false);
		type(unticked, R.id.edit_account, "zhangwei");
		type(unticked, R.id.edit_password, "123456");
		unticked.findViewById(R.id.btn_login).performClick();
		waitFor("login", () -> nextStarted(unticked) != null);
		// The stored password key must be gone after a login with "remember" unticked, not merely
		// left unchanged.
		assertFalse(context.getSharedPreferences("shp_data", Context.MODE_PRIVATE).contains("login_password"));
	}

	/**
	 * With the backend's default version record, the update dialog appears by itself at start.
	 * Tapping the update button starts AppUpdateService with an "AppUrl" extra under the backend's
	 * base address.
	 */
	@Test
	public void newerVersionAsksAndUpdateEnqueuesTheDownload() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitForText(login, "当前有新版本,是否更新?");
		clickText(login, "更新");
		Intent service = shadowOf(login).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		String url = service.getStringExtra("AppUrl");
		assertTrue(url, url.startsWith(BackendServer.start()));

		// An earlier download in the folder makes way for this one.
		File earlier = new File(Environment.getExternalStoragePublicDirectory("prinenor_law"), "exsunandroid.apk");
		earlier.getParentFile().mkdirs();
		// createNewFile returns true only if the file did not exist, so the exists check below
		// proves the service deleted it.
		assertTrue(earlier.createNewFile());
		// startCommand(0, 1) delivers the captured intent to onStartCommand. The service removes
		// the old apk and enqueues exactly one download.
		AppUpdateService update = Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1).get();
		assertFalse(earlier.exists());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The service keeps its download id in mDownLoadId. The request under that id must carry
		// the same URL the dialog passed.
		long id = ReflectionHelpers.getField(update, "mDownLoadId");
		assertEquals(url, shadowOf(downloads.getRequest(id)).getUri().toString());

		// Restarted by the system with no intent, the service downloads from its default address.
		update.onStartCommand(null, 0, 2);
		// The null-intent restart adds a second request rather than replacing the first.
		assertEquals(2, downloads.getRequestCount());
	}

	/**
	 * db() returns the live record, so each edit changes what the next activity's start-up check
	 * receives. Code 2 takes the silent path: the service starts with no dialog. Code 1 with
	 * Version 1 takes neither path. Since there is nothing to wait for, settle() runs first and
	 * then absence is asserted.
	 */
	@Test
	public void silentUpdateStartsTheServiceAndNoNewerVersionDoesNothing() {
		JsonObject version = BackendServer.db().getAsJsonObject("version");
		version.addProperty("Code", 2);
		LoginActivity silent = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor("the update service", () -> shadowOf(silent).getNextStartedService() != null);
		assertFalse(shows(silent, "当前有新版本,是否更新?"));

		version.addProperty("Code", 1);
		version.addProperty("Version", 1);
		LoginActivity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		assertFalse(shows(current, "当前有新版本,是否更新?"));
		assertNull(shadowOf(current).getNextStartedService());
	}

	/**
	 * Login alone leaves the dictionary unloaded; the location fix after login starts the load.
	 * The checks pick fixed indexes and sizes from four of its lists.
	 */
	@Test
	public void aFixAfterLoginLoadsTheDictionary() {
		login();
		assertNull(MyApplication.getApp().getDictData());
		giveLocation(context, 30.5800, 114.2700);
		waitFor("the dictionary", () -> MyApplication.getApp().getDictData() != null);
		DictAppData dict = MyApplication.getApp().getDictData();
		assertEquals("罚款", dict.mPunishmentTypeList.get(1).DataValue);
		assertEquals(6, dict.mSiteIllegalTypeList.size());
		assertEquals(3, dict.mEventRankList.size());
		assertEquals("密闭", dict.mUnclosedTypeList.get(2).DataValue);
	}
}

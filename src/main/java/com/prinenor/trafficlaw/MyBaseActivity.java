package com.prinenor.trafficlaw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain Activity screens: registers each screen with MyApplication so that
 * FinishAllActivity can close it.
 */
public class MyBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate so FinishAllActivity can close this screen from the
		// moment it exists.
		MyApplication.getApp().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the application's list drops the screen as it goes
		// away.
		MyApplication.getApp().removeActivity(this);
		super.onDestroy();
	}
}

package com.prinenor.trafficlaw;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the FragmentActivity screens: registers each screen with MyApplication so that
 * FinishAllActivity can close it.
 */
public class MyBaseFragmentActivity extends FragmentActivity {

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

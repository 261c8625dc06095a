// Stands in for Testin's crash-reporting agent: init accepts the call and does nothing.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {
	public static void init(Context context, String appKey, String channel) {}
}

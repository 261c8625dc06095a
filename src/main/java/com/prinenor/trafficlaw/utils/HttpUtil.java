/*
 * Sends HTTP requests through android-async-http, each on a fresh AsyncHttpClient so no headers or
 * settings carry over between requests. Most methods prefix the path with the base address from
 * GlobalUrl. The plain get, post and JSON variants add nothing else. getText and postText add an
 * AppType header, the logged-in user's AppToken and a 30-second timeout, while httpGetNoToken
 * sends AppType only. httpSelfPostSend instead hands the URL and a string parameter to a
 * CommonHttpTask and executes it.
 */
package com.prinenor.trafficlaw.utils;

import com.prinenor.trafficlaw.global.GlobalUrl;
import android.content.Context;

import com.prinenor.trafficlaw.Interface.SelfHttpCallBackHandler;
import com.prinenor.trafficlaw.MyApplication;
import com.prinenor.trafficlaw.task.CommonHttpTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void getJson(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void postJson(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void getText(Context ctx, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.addHeader("AppType", "Android");
		// Reads the token from the current login user, so a user must be logged in before this is
		// called.
		mClient.addHeader("AppToken",MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
		// The timeout is in milliseconds, so 30000 is 30 seconds.
		mClient.setTimeout(30000);
		mClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void postText(Context ctx, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.addHeader("AppType", "Android");
		mClient.addHeader("AppToken",MyApplication.getApp().getLoginUser().ReturnValue.AppToken);
		mClient.setTimeout(30000);
		mClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void httpGetNoToken(String url, RequestParams params,TextHttpResponseHandler responseHandler) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.addHeader("AppType", "Android");
		mClient.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void httpSelfPostSend(String url,
			String param, final SelfHttpCallBackHandler handler) {
		// The URL is passed as given, without the base address prefix the other methods add.
		CommonHttpTask task = new CommonHttpTask(url, param, handler);
		task.execute();
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		 // Plain concatenation with no separator added, so the relative path must match how the
		 // base address ends.
		 return GlobalUrl.HTTP_BASE_URL + relativeUrl;
	}

}

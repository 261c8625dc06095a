/*
 * Sends GET and POST requests to the HTTPS base address in GlobalUrl, building a new
 * AsyncHttpClient for each call from a scheme registry. The response reaches the caller's text
 * handler, so the JSON-named methods leave parsing to that handler.
 */
package com.prinenor.trafficlaw.utils;

import android.content.Context;

import com.prinenor.trafficlaw.global.GlobalUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsUtil {

	private static AsyncHttpClient HttpsUtilInit(Context context){
		SchemeRegistry mRegistry = new SchemeRegistry();
		// Maps http to port 80 with plain sockets and https to port 443 with Apache HttpClient's
		// default SSL socket factory.
		mRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		mRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		return new AsyncHttpClient(mRegistry);
	}

	public static void getJson(Context context, String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		AsyncHttpClient client = HttpsUtilInit(context);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void postJson(Context context, String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		AsyncHttpClient client = HttpsUtilInit(context);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Relative paths are appended as given, with no separator added.
		return GlobalUrl.HTTPS_BASE_URL + relativeUrl;
	}
	
}

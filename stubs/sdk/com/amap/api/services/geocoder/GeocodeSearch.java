// Stands in for AMap's GeocodeSearch: reverse geocoding answers, on the main thread, with the
// address of the nearest stand-in place (code 1000).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);
		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		main.post(() -> {
			PoiItem p = PoiItem.nearest(query.point.getLatitude(), query.point.getLongitude());
			if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(p.getCityName() + p.getAdName() + p.getSnippet())), 1000);
		});
	}
}

// Stands in for AMap's location client: takes fixes from Android's LocationManager (GPS) and
// delivers each one, and the latest again every option interval, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) deliver(last);
			main.postDelayed(this, option.interval);
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		// This stub takes raw GPS fixes from LocationManager. AMap's client also uses network
		// positioning and reports coordinates in GCJ-02.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this::deliver, Looper.getMainLooper());
		main.post(repeat);
	}

	private void deliver(Location fix) {
		if (listener != null) listener.onLocationChanged(new AMapLocation(fix, PoiItem.nearest(fix.getLatitude(), fix.getLongitude())));
	}
}

// Stands in for AMap's CameraUpdateFactory: zoomTo keeps the target as it is, changeLatLng keeps
// the zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(c -> new CameraPosition(c.target, zoom, 0, 0));
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(c -> new CameraPosition(target, c.zoom, 0, 0));
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(c -> new CameraPosition(target, zoom, 0, 0));
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(c -> position);
	}
}

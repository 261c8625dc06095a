// Stands in for AMap's BitmapDescriptorFactory: icons from the app's drawables.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}

// Stands in for AMap's AMapOptions: the logo position constant the app passes to UiSettings.
package com.amap.api.maps;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}

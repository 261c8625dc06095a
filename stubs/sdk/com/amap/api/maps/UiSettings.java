// Stands in for AMap's UiSettings: the map draws no logo, zoom or scale controls, so the settings
// are accepted and ignored.
package com.amap.api.maps;

public class UiSettings {
	public void setLogoPosition(int position) {}
	public void setZoomControlsEnabled(boolean enabled) {}
	public void setScaleControlsEnabled(boolean enabled) {}
}

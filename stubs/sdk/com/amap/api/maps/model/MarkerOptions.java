// Stands in for AMap's MarkerOptions: what a new marker starts with (anchor defaults to the
// icon's bottom centre).
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	float zIndex, anchorU = 0.5f, anchorV = 1f;
	int infoWindowOffsetX, infoWindowOffsetY;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * The title is dropped in this stub, so no default info window can show it, as AMap's would.
	 */
	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions setInfoWindowOffset(int x, int y) {
		infoWindowOffsetX = x;
		infoWindowOffsetY = y;
		return this;
	}
}

// Stands in for AMap's CircleOptions: centre, radius in metres and colours of a new circle.
package com.amap.api.maps.model;

public class CircleOptions {
	LatLng center;
	double radius;
	int fillColor, strokeColor;
	boolean visible = true;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * Ignored; AMap orders overlays by it.
	 */
	public CircleOptions zIndex(float zIndex) {
		return this;
	}
}

// Stands in for AMap's Projection: Web-Mercator with 256 px tiles, the camera target at the
// centre of the MapView.
package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class Projection {
	private static final double EQUATOR_M = 40075016.686;
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/**
	 * Only the camera target and zoom are used, so tilt and bearing never affect screen positions
	 * here, unlike in AMap.
	 */
	public PointF toScreen(LatLng point) {
		CameraPosition c = map.camera;
		double[] p = world(point, c.zoom), o = world(c.target, c.zoom);
		return new PointF((float) (p[0] - o[0] + map.view.getWidth() / 2.0), (float) (p[1] - o[1] + map.view.getHeight() / 2.0));
	}

	public LatLng fromScreen(float x, float y) {
		CameraPosition c = map.camera;
		return fromScreen(x, y, c.target, c.zoom);
	}

	public float toPixels(double metres, double latitude) {
		return (float) (metres * size(map.camera.zoom) / (EQUATOR_M * Math.cos(Math.toRadians(latitude))));
	}

	public LatLngBounds getMapBounds(LatLng center, float zoom) {
		int w = map.view.getWidth(), h = map.view.getHeight();
		return new LatLngBounds(fromScreen(0, h, center, zoom), fromScreen(w, 0, center, zoom));
	}

	private LatLng fromScreen(double x, double y, LatLng target, float zoom) {
		double[] o = world(target, zoom);
		double size = size(zoom), wx = o[0] + x - map.view.getWidth() / 2.0, wy = o[1] + y - map.view.getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180);
	}

	private static double size(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double[] world(LatLng p, float zoom) {
		double s = Math.sin(Math.toRadians(p.latitude));
		return new double[] {(p.longitude + 180) / 360 * size(zoom), (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size(zoom)};
	}
}

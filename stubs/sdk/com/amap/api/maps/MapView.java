// Stands in for AMap's MapView: a FrameLayout that draws its AMap's overlays at a Web-Mercator
// projection of the camera on a plain background, and turns taps and drags into map events.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean loaded, dragging;
	private float downX, downY, lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
	}

	/**
	 * These lifecycle methods do nothing in this stub. AMap's MapView needs them to create, pause
	 * and release its map.
	 */
	public void onCreate(Bundle state) {}
	public void onResume() {}
	public void onPause() {}
	public void onLowMemory() {}
	public void onSaveInstanceState(Bundle state) {}
	public void onDestroy() {}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!loaded && getWidth() > 0 && getHeight() > 0) {
			loaded = true;
			post(() -> {
				if (map.loadedListener != null) map.loadedListener.onMapLoaded();
			});
		}
		placeInfoWindow();
	}

	void placeInfoWindow() {
		Marker m = map.infoMarker;
		View v = map.infoView;
		if (m == null || v == null) return;
		PointF p = m.infoWindowPoint(map.getProjection(), getResources());
		v.setTranslationX(p.x - v.getWidth() / 2f);
		v.setTranslationY(p.y - v.getHeight());
	}

	/**
	 * Only the overlays are drawn, on a plain background. AMap's MapView also draws map tiles and
	 * labels, which this stub does not fetch.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Projection p = map.getProjection();
		for (Circle c : map.copy(map.circles)) c.draw(canvas, p);
		for (Polyline l : map.copy(map.polylines)) l.draw(canvas, p);
		List<Marker> markers = map.copy(map.markers);
		markers.sort(Comparator.comparingDouble(Marker::getZIndex));
		for (Marker m : markers) m.draw(canvas, p, getResources());
	}

	/**
	 * Only a one-finger drag and a tap are handled. Pinch zoom, double-tap zoom and rotation,
	 * which AMap's MapView supports, do nothing in this stub.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return true;
			dragging = true;
			map.setCamera(new CameraPosition(map.getProjection().fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY)), map.camera.zoom, 0, 0), false);
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) map.setCamera(map.camera, true);
			else tap(x, y);
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void tap(float x, float y) {
		Marker hit = null;
		for (Marker m : map.copy(map.markers)) {
			if (!m.isVisible() || !m.bounds(map.getProjection(), getResources()).contains(x, y)) continue;
			if (hit == null || m.getZIndex() > hit.getZIndex()
					|| m.getZIndex() == hit.getZIndex() && (m.getObject() != null || hit.getObject() == null)) hit = m;
		}
		if (hit != null) {
			if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(hit);
		} else if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.getProjection().fromScreen(x, y));
		}
	}
}

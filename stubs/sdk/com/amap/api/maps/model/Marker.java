// Stands in for AMap's Marker: an icon on the map (rotation counter-clockwise in degrees); may be
// changed from any thread.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public final class Marker {
	private final AMap map;
	private final BitmapDescriptor icon;
	private final float zIndex, anchorU, anchorV;
	private final int offsetX, offsetY;
	private volatile LatLng position;
	private volatile float rotateAngle;
	private volatile boolean visible = true;
	private volatile Object object;

	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		icon = o.icon;
		zIndex = o.zIndex;
		anchorU = o.anchorU;
		anchorV = o.anchorV;
		offsetX = o.infoWindowOffsetX;
		offsetY = o.infoWindowOffsetY;
		position = o.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.changed();
	}

	public void setRotateAngle(float angle) {
		rotateAngle = angle;
		map.changed();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		map.changed();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		map.remove(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	/** The icon's unrotated rectangle on screen (empty when there is no icon to draw). */
	public RectF bounds(Projection p, Resources res) {
		Bitmap b = bitmap(res);
		PointF s = p.toScreen(position);
		float w = b == null ? 0 : b.getWidth(), h = b == null ? 0 : b.getHeight();
		return new RectF(s.x - w * anchorU, s.y - h * anchorV, s.x - w * anchorU + w, s.y - h * anchorV + h);
	}

	/** Where the bottom centre of the info window goes. */
	public PointF infoWindowPoint(Projection p, Resources res) {
		RectF r = bounds(p, res);
		return new PointF(r.centerX() + offsetX, r.top + offsetY);
	}

	public void draw(Canvas canvas, Projection p, Resources res) {
		Bitmap b = bitmap(res);
		// A marker without an icon, or with a recycled one, is not drawn here, and its empty
		// bounds cannot be tapped. AMap shows its default pin when no icon is set.
		if (b == null || !visible) return;
		RectF r = bounds(p, res);
		canvas.save();
		canvas.rotate(-rotateAngle, r.left + r.width() * anchorU, r.top + r.height() * anchorV);
		canvas.drawBitmap(b, r.left, r.top, null);
		canvas.restore();
	}

	private Bitmap bitmap(Resources res) {
		Bitmap b = icon == null ? null : icon.bitmap(res);
		return b == null || b.isRecycled() ? null : b;
	}
}

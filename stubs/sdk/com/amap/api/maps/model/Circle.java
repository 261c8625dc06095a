// Stands in for AMap's Circle: a filled circle of a radius in metres around a point.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public final class Circle {
	private final AMap map;
	private final CircleOptions o;
	private volatile LatLng center;

	public Circle(AMap map, CircleOptions o) {
		this.map = map;
		this.o = o;
		center = o.center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		map.changed();
	}

	public void draw(Canvas canvas, Projection p) {
		if (!o.visible) return;
		LatLng c = center;
		PointF s = p.toScreen(c);
		float r = p.toPixels(o.radius, c.latitude);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(o.fillColor);
		canvas.drawCircle(s.x, s.y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke width is fixed at 2 px in this stub. AMap's CircleOptions lets the app set it
		// with strokeWidth.
		paint.setStrokeWidth(2);
		paint.setColor(o.strokeColor);
		canvas.drawCircle(s.x, s.y, r, paint);
	}
}

// Stands in for AMap's Polyline: a line through points on the map.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public final class Polyline {
	private final AMap map;
	private final PolylineOptions o;

	public Polyline(AMap map, PolylineOptions o) {
		this.map = map;
		this.o = o;
	}

	public void remove() {
		map.remove(this);
	}

	public void draw(Canvas canvas, Projection p) {
		Path path = new Path();
		for (int i = 0; i < o.points.size(); i++) {
			PointF s = p.toScreen(o.points.get(i));
			if (i == 0) path.moveTo(s.x, s.y);
			else path.lineTo(s.x, s.y);
		}
		// The options' z-index is ignored. Lines always draw over circles and under markers,
		// whereas AMap orders overlays by z-index.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(o.width);
		paint.setColor(o.color);
		canvas.drawPath(path, paint);
	}
}

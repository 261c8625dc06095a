// Stands in for AMap's BitmapDescriptor: a marker icon, decoded from its drawable on first use
// into a bitmap of its own; recycled icons are no longer drawn.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private final int resId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	synchronized Bitmap bitmap(Resources res) {
		if (recycled) return null;
		if (bitmap == null) bitmap = BitmapFactory.decodeResource(res, resId);
		return bitmap;
	}

	public synchronized void recycle() {
		recycled = true;
		if (bitmap != null) bitmap.recycle();
	}
}

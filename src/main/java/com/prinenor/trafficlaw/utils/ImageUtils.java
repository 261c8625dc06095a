/*
 * Bitmap helpers that render a Drawable into a new ARGB_8888 bitmap at its intrinsic size, scale a
 * bitmap with filtering, and copy a bitmap with rounded corners.
 */
package com.prinenor.trafficlaw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ImageUtils {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Needs a drawable with a positive intrinsic width and height, because createBitmap
		// rejects sizes of zero or less.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source bitmap's
		// pixels only where the mask is opaque, which cuts off the corners.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx,
				roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}

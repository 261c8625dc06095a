/*
 * Maps a HUD gravity and direction to an animation resource: fades for center, slides for top and
 * bottom.
 */
package com.prinenor.trafficlaw.utils;

import android.view.Gravity;

import com.prinenor.trafficlaw.R;

public class SVProgressHUDAnimateUtil {

	private static final int INVALID = -1;

	public static int getAnimationResource(int gravity, boolean isInAnimation) {
		// The switch only matches exact CENTER, TOP or BOTTOM values, so any other gravity,
		// including combined flags, returns -1.
		int resId = INVALID;
		switch (gravity) {
		case Gravity.CENTER:
			resId = isInAnimation ? R.anim.svfade_in_center
					: R.anim.svfade_out_center;
			break;

		case Gravity.TOP:
			resId = isInAnimation ? R.anim.svslide_in_top
					: R.anim.svslide_out_top;
			break;

		case Gravity.BOTTOM:
			resId = isInAnimation ? R.anim.svslide_in_bottom
					: R.anim.svslide_out_bottom;
			break;

		}
		return resId;
	}

}

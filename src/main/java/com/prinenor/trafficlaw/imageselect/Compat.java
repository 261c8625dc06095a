/*
 * Posts a runnable to a view after about one frame at 60 fps.
 */
package com.prinenor.trafficlaw.imageselect;

import android.view.View;

public class Compat {

    /**
     * Integer division gives 16 ms, not 16.67.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable,SIXTY_FPS_INTERVAL);
    }
}

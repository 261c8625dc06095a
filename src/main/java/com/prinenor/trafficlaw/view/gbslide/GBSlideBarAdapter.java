package com.prinenor.trafficlaw.view.gbslide;

import android.graphics.drawable.StateListDrawable;

/**
 * Stops of a GBSlideBar: count, text, stop image (selected state when chosen) and text colour.
 */
public interface GBSlideBarAdapter {
    int getCount();

    String getText(int position);

    /**
     * Drawn in state_selected at the chosen stop and in the empty state otherwise.
     */
    StateListDrawable getItem(int position);

    int getTextColor(int position);
}

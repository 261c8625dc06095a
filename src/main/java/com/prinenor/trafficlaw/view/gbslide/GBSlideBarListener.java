/*
 * Callback that receives the stop a GBSlideBar has selected when the finger lifts.
 */
package com.prinenor.trafficlaw.view.gbslide;

public interface GBSlideBarListener {
    void onPositionSelected(int position);
}

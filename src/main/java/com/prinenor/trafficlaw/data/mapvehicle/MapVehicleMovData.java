package com.prinenor.trafficlaw.data.mapvehicle;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Moves a marker in steps along a straight line in lat/lon space.
 */
public class MapVehicleMovData {
    public double mStartLat;
    public double mStartLon;
    public double mEndLat;
    public double mSlope;
    public double mIntercept;

    public Marker mMovMarKer;
    public double mXMoveDistance;
    public double mYMoveDistance;
    private LatLng mMovPoint;


    /**
     * Places the marker on the line lat = slope * lon + intercept at the current latitude,
     * then steps the latitude by mXMoveDistance for the next call.
     * A slope of Double.MAX_VALUE marks a vertical line with a fixed longitude; on a slope of zero
     * the latitude stays and the longitude steps by mYMoveDistance instead.
     */
    public void setMove() {

        if (mSlope == 0) {
            mMovPoint = new LatLng(mStartLat, mStartLon);
            mStartLon -= mYMoveDistance;
        } else if (mSlope != Double.MAX_VALUE) {
            // Solves lat = slope * lon + intercept for lon.
            mMovPoint = new LatLng(mStartLat, (mStartLat - mIntercept) / mSlope);
        } else {
            mMovPoint = new LatLng(mStartLat, mStartLon);
        }

        mMovMarKer.setPosition(mMovPoint);
        // Latitude decreases with each step, so a positive mXMoveDistance moves the marker south;
        // a negative value moves it north.
        mStartLat -= mXMoveDistance;
    }

}

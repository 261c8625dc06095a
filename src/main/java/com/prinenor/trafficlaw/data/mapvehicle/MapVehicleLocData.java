/*
 * One located point for a vehicle: an int GPS time, a long timestamp and a map LatLng.
 */
package com.prinenor.trafficlaw.data.mapvehicle;

import com.amap.api.maps.model.LatLng;

public class MapVehicleLocData {
    public int GpsTime;
    public long GpsTimeStamp;
    public LatLng point;
}

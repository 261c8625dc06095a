/*
 * Map state for one vehicle: its Marker, plate and phone identifiers, and a list of located
 * points. Fields are public so callers move and flag the vehicle directly.
 */
package com.prinenor.trafficlaw.data.mapvehicle;

import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapVehicleData {
    public Marker mCarMarker;
    public String VehicleNo;
    public String PhoneNum;
    /**
     * Starts as an empty ArrayList, so it is never null unless reassigned.
     */
    public List<MapVehicleLocData> locDataList = new ArrayList<>();
    public boolean isNeedRemove;

    public int mMovIndex;
}

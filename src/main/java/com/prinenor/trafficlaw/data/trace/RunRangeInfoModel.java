/*
 * Describes one run between a start and an end GpsStatusInfoReturn point, with its Mileage and
 * elapsed TimeSpanSec.
 */
package com.prinenor.trafficlaw.data.trace;

import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;

public class RunRangeInfoModel {
    public int Mileage;
    public GpsStatusInfoReturn StartGps;
    public GpsStatusInfoReturn EndGps;
    public int TimeSpanSec;  //单位 s
}

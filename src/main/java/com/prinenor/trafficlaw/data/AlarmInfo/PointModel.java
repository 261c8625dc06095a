package com.prinenor.trafficlaw.data.AlarmInfo;

/**
 * 坐标点
 */
public class PointModel {
    /**
     * Lon
     */
    public double Lon;
    /**
     * Lat
     */
    public double Lat;
}

package com.prinenor.trafficlaw.data.abnormal;

/**
 * 異常的model類
 */
public class AbnormalDataModel {
    /**
     * FontDoor
     */
    public boolean FontDoor;
    /**
     * Direction
     */
    public int Direction;
    /**
     * PhoneNum
     */
    public String PhoneNum;
    /**
     * PoiInfo
     */
    public String PoiInfo;
    /**
     * VehicleNo
     */
    public String VehicleNo;
    /**
     * EntName
     */
    public String EntName;
    /**
     * VehStatus
     */
    public String VehStatus;
    /** GpsTime */
    public int GpsTime;
    /** GpsDateTime */
    public String GpsDateTime;
}

package com.prinenor.trafficlaw.data.consumptive;

/**
 * 渣土model类
 */
public class ConsumptiveDataModel {
    /**
     * XID
     */
    public int XID;
    /**
     * BOSSID
     */
    public int BOSSID;
    /**
     * PlaceName
     */
    public String PlaceName;
    /**
     * Addr
     */
    public String Addr;
    /**
     * QStr
     */
    public String QStr;
    /**
     * MapX
     */
    public String MapX;
    /**
     * MapY
     */
    public String MapY;
    /**
     * FloorArea
     */
    public int FloorArea;
    /**
     * Capacity
     */
    public int Capacity;
    /**
     * PlaceState
     */
    public int PlaceState;
    /**
     * IsDel
     */
    public int IsDel;
    /**
     * QID
     */
    public int QID;
    /**
     * CenterLon
     */
    public double CenterLon;
    /**
     * CenterLat
     */
    public double CenterLat;
    /**
     * SoilCube
     */
    public int SoilCube;
    /**
     * VehCount
     */
    public int VehCount;
    /**
     * ModifiedTime
     */
    public String ModifiedTime;
    /**
     * HandleStartTime
     */
    public String HandleStartTime;
    /**
     * HandleEndTime
     */
    public String HandleEndTime;
    /**
     * HandleStartStr
     */
    public String HandleStartStr;
    /**
     * HandleEndStr
     */
    public String HandleEndStr;
    /**
     * ModifiedTimeStr
     */
    public String ModifiedTimeStr;
}

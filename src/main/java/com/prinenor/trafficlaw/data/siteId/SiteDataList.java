/*
 * Holds one position and status record for the VehList array in SiteData. Its fields have the same
 * names as those in RangeVehicleDataModel.
 */
package com.prinenor.trafficlaw.data.siteId;

public class SiteDataList {

    public String PhoneNum;
    public String VehicleNo;
    public double Lat;
    public double Lon;
    public int GpsTime;
    public int Direction;
    public int Speed;
    /**
     * A long here, unlike the int Mileage in the other position models.
     */
    public long Mileage;
    public int WeightValue;
    public int WeightStatus;
    public String VehicleStatus;
    public String PoiInfo;
    public boolean IsIllegal;
    public boolean Breaking;
    public boolean LeightGreenOn;
    public boolean LeightYelloOn;
    public boolean LeightRedOn;
    public boolean DistanceLight;
    public boolean LowLight;
    public boolean FrontDoor;
    public boolean LeftTurn;
    public boolean RightTurn;
}

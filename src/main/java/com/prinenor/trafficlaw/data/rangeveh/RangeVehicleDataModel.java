/*
 * Holds a single position and status record as plain public fields with no methods or checks, so
 * every value is whatever the code filling it set; RangeVehicleTipModel carries an array of these.
 */
package com.prinenor.trafficlaw.data.rangeveh;

public class RangeVehicleDataModel {

    public String PhoneNum;
    public String VehicleNo;
    public double Lat;
    public double Lon;
    public int GpsTime;
    public int Direction;
    public int Speed;
    public int Mileage;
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

/*
 * One GPS status report for a vehicle, with identity, position, motion, area and time fields.
 * Nested objects add status flags, properties and attachment blocks, and each can be null when
 * absent. Reports in history pages reuse this same class.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class GpsStatusInfoReturn {
    public int AccessareasLocation;
    public int AccessareasDirect;
    public int AccessareasAreaId;
    public int DrumSpeed;
    public int DrumDirect;
    public int OverspeedAreaId;
    public int DriveSpeed;
    public int TraveltimeLenOrGreatResult;
    public int TraveltimeLenOrGreatDriveTime;
    public int TraveltimeLenOrGreatLineId;

    public int MsgSerialNo;
    public String PhoneNum;
    public int VehType;
    public int PlateColor;
    public String VehicleNo;
    /**
     * Longitude and latitude as doubles, unlike the int fields around them.
     */
    public double Lon;
    public double Lat;
    public int Alarm;
    public int State;
    public int Speed;
    public int Mileage;
    public int Height;
    public int Direction;
    /**
     * The time is held twice, as a string here and as the int GpsTime below, with no code keeping
     * them equal.
     */
    public String GpsDateTime;
    public int Oil;
    public int GpsTime;
    public int CityCode;
    public int ProvCode;
    public int DistCode;
    public String PoiInfo;
    public int OutlineSec;
    public int HeartTime;
    public String VehicleStatus;
    /**
     * A load status also appears as GpsProperty.LoadStatus; the two are separate fields.
     */
    public String LoadStatus;
    /**
     * Null when not filled; each block may hold a WeightSensorModel.
     */
    public GpsAttachModel[] Attach;
    
    public GpsStatusInfoReturnState Status;
    public GpsProperty Property;
    public int OnlineStatus;//0离线 1在线
}

/*
 * Holds one alarm entry, with its location, region codes, counters and timestamps, in public
 * fields that have no logic.
 */
package com.prinenor.trafficlaw.data.AlarmInfo;

public class AlarmInfoReturnList {
    public String POI;
    public int ProvCode;
    public int CityCode;
    public String BelongPlat;
    public int ContinueTime;
    public int Count;
    public int AlarmType;
    public String ID;
    public String PhoneNum;
    /**
     * The position is a bare array, and this class fixes neither its length nor the order of its
     * coordinates.
     */
    public double[] FirstPosition;
    public int LastUpdateTimeStamp;
    public int IsHandle;

    public int DistCode;
    public double[] LastUpdatePosition;
    public String VehicleNo;
    public int Src;
    public int AlarmStartTimeStamp;
    public String AlarmTypeName;
    public int IsOver;
}

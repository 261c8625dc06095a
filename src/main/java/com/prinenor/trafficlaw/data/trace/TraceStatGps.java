/*
 * Holds one GPS point of a trace as public fields, used as the start and end of each
 * TraceDataRange. Its Status and Attach fields nest GpsStatusInfoReturnState and GpsAttachModel
 * objects.
 */
package com.prinenor.trafficlaw.data.trace;

import com.prinenor.trafficlaw.data.gpsvehicle.GpsAttachModel;
import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturnState;

public class TraceStatGps {
    public String PhoneNum;
    public String VehicleNo;
    public double Lat;
    public double Lon;
    public int GpsTime;
    public int Direction;
    public int Speed;
    public int Mileage;
    public GpsStatusInfoReturnState Status;
    public int BelongPlat;

    public int Weight;
    public String PoiInfo;
    public String GpsDateTime;
    public int HeartTime;
    public int DriveSpeed;
    public GpsAttachModel[] Attach;
    public boolean ThisProvince;
    public int Height;
    /**
     * Oil, DrumDirect and DrumSpeed are text, so comparing them with the numeric values listed
     * needs parsing first.
     */
    public String Oil; //油量（0-100，255=未检测）
    public String DrumDirect; //0正转，1反转，2 未知
    public String DrumSpeed;  //转速（0-100，255=未检测）
    public int DistCode;
    public int OnlineStatus;
}

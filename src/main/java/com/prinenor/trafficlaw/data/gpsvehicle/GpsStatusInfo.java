/*
 * Envelope whose ReturnValue is an array of GpsStatusInfoReturn, one entry per reported vehicle
 * status.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class GpsStatusInfo {
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;
    public GpsStatusInfoReturn[] ReturnValue;
}

/*
 * Holds one response whose payload is a single vehicle with its device and its latest status.
 */
package com.prinenor.trafficlaw.data.VehicleNo;

public class VehicleInfo {
    public String ReturnCode;
    public boolean IsSuccess;
    public VehicleNoListReturn ReturnValue;
    public String Msg;
}

/*
 * Holds one response whose payload is a single vehicle-and-device entry, with no live status.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleInfo {
    public String Msg;
    public String ReturnCode;
    public boolean IsSuccess;
    public VehicleInfoReturnDataList ReturnValue;
}

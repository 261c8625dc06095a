/*
 * Holds one response whose payload is a page of vehicle-and-device entries with its paging
 * counters.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleDetailList {
    public String Msg;
    public String ReturnCode;
    public boolean IsSuccess;
    public VehicleDetailListReturn ReturnValue;
}

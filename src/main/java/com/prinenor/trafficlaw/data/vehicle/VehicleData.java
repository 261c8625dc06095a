/*
 * Wraps a VehicleParam with device ids; VehicleNo is stored both here and in VehicleParam, with
 * nothing linking the two.
 */
package com.prinenor.trafficlaw.data.vehicle;

public class VehicleData {
    public VehicleParam Vehicle;
    public String DevId;
    public String SimpleExtend;
    public String DeviceNo;
    public String VehicleNo;
    public int VehicleId;
}

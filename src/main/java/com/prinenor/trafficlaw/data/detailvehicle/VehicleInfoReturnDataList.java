/*
 * Pairs a device id and number with a vehicle id, its plate and the full vehicle record.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleInfoReturnDataList {
    public int DevId;
    public String DeviceNo;
    public int VehicleId;
    public String VehicleNo;
    public VehicleInfoReturnDataListVehicle Vehicle;
}

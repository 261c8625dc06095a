/*
 * Ties one vehicle record to its device id and number, and adds the vehicle's latest GPS status.
 */
package com.prinenor.trafficlaw.data.VehicleNo;

import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;

public class VehicleNoListReturn {
    public VehicleData Vehicle;
    public int DevId;
    public String DeviceNo;
    public int VehicleId;
    public String VehicleNo;
    public GpsStatusInfoReturn RealTimeStatus;
}

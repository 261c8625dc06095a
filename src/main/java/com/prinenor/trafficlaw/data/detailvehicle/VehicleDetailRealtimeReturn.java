package com.prinenor.trafficlaw.data.detailvehicle;

import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;

/**
 * VehicleDetailRealtimeReturn
 */
public class VehicleDetailRealtimeReturn {
    /**
     * Vehicle
     */
    public VehicleInfoReturnDataListVehicle Vehicle;
    /**
     * DevId
     */
    public int DevId;
    /**
     * DeviceNo
     */
    public String DeviceNo;
    /**
     * VehicleId
     */
    public int VehicleId;
    /**
     * VehicleNo
     */
    public String VehicleNo;
    /**
     * RealTimeStatus
     */
    public GpsStatusInfoReturn RealTimeStatus;
}

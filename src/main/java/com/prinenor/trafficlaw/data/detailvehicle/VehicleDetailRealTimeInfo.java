package com.prinenor.trafficlaw.data.detailvehicle;

/**
 * 車輛详情
 */
public class VehicleDetailRealTimeInfo {
    /**
     * ReturnCode
     */
    public String ReturnCode;
    /**
     * IsSuccess
     */
    public boolean IsSuccess;
    /**
     * ReturnValue
     */
    public VehicleDetailRealtimeReturn ReturnValue;
    /**
     * Msg
     */
    public String Msg;
}

/*
 * Wraps a result: a message, a success flag, a code string and an array of RangeVehicleDataModel
 * records.
 */
package com.prinenor.trafficlaw.data.rangeveh;

public class RangeVehicleTipModel {

    /**
     * Msg : 返回车辆实时数据成功
     * IsSuccess : true
     * ReturnCode : 1000
     */

    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
    public RangeVehicleDataModel[] ReturnValue;

}

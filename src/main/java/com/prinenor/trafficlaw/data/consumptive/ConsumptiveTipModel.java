package com.prinenor.trafficlaw.data.consumptive;

/**
 * 相关的土提示
 */
public class ConsumptiveTipModel {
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
    public ConsumptiveDataModel[] ReturnValue;
    /**
     * Msg
     */
    public String Msg;
}

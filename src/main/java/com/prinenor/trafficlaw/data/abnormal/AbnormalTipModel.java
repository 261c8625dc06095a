package com.prinenor.trafficlaw.data.abnormal;

/**
 * 异常相关提示
 */
public class AbnormalTipModel {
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
    public AbnormalDataModel[] ReturnValue;
    /**
     * Msg
     */
    public String Msg;
}

/*
 * Wraps a result: a message, a success flag, a code string and an array of SiteDataModel records.
 */
package com.prinenor.trafficlaw.data.site;

public class SiteTopModel {

    /**
     * Msg : 返回数据成功:3条
     * IsSuccess : true
     * ReturnCode : 1000
     */

    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
    public SiteDataModel[] ReturnValue;


}

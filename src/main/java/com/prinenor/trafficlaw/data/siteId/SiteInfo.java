/*
 * Wraps a result whose ReturnValue is a single SiteData object, not an array as in SiteTopModel.
 */
package com.prinenor.trafficlaw.data.siteId;

public class SiteInfo {

    /**
     * Msg : 获取单个施工撒点信息成功
     * IsSuccess : true
     * ReturnCode : 1000
     */

    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
    public SiteData ReturnValue;
}

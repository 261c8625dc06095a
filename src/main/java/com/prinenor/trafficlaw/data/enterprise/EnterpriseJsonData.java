/*
 * Envelope whose ReturnValue is a single EnterpriseReturnData rather than a page.
 */
package com.prinenor.trafficlaw.data.enterprise;

public class EnterpriseJsonData {

    public EnterpriseReturnData ReturnValue;
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;

}

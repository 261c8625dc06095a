/*
 * Envelope like EnforceArrayJsonData, except that ReturnValue is a single EnforceDataList record
 * rather than a page.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceSingalJsonData {


    public EnforceDataList ReturnValue;
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;
}

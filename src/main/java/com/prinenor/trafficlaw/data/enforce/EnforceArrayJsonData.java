/*
 * Envelope pairing a result code, success flag and message with one page of enforcement records in
 * ReturnValue.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceArrayJsonData {

    public EnforceArrayReturnData ReturnValue;
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;


}

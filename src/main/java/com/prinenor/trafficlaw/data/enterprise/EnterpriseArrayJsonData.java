/*
 * Envelope pairing a result code, success flag and message with one page of enterprises in
 * ReturnValue.
 */
package com.prinenor.trafficlaw.data.enterprise;

public class EnterpriseArrayJsonData {

    public EnterpriseArrayReturnData ReturnValue;
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;

}

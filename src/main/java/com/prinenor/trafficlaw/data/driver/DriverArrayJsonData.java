/*
 * Holds one response whose payload is a single page of driver records.
 */
package com.prinenor.trafficlaw.data.driver;

public class DriverArrayJsonData {
    public String Msg;
    public String ReturnCode;
    public boolean IsSuccess;
    public DriverArrayReturnData ReturnValue;
}

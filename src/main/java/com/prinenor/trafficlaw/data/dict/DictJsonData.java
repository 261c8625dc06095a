/*
 * Holds one response whose payload is an array of dictionary entries.
 */
package com.prinenor.trafficlaw.data.dict;

public class DictJsonData {
    public String ReturnCode;
    public boolean IsSuccess;
    public DictReturnData[] ReturnValue;
    public String Msg;
}

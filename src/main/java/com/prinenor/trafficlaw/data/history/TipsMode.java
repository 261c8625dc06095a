/*
 * Envelope whose ReturnValue is one PageMode page of GPS reports.
 */
package com.prinenor.trafficlaw.data.history;

public class TipsMode {
    public String ReturnCode;
    public boolean IsSuccess;
    public String Msg;
    public PageMode ReturnValue;
}

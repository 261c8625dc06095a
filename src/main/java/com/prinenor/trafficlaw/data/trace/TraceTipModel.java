/*
 * Result wrapper whose ReturnValue is a single TraceStatusModel summary.
 */
package com.prinenor.trafficlaw.data.trace;

public class TraceTipModel {
    public TraceStatusModel ReturnValue;
    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
}

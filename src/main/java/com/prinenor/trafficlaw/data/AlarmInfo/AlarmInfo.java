/*
 * Holds one response: a status code, a success flag, a message and a single page of alarms.
 */
package com.prinenor.trafficlaw.data.AlarmInfo;

public class AlarmInfo {
    public String ReturnCode;
    public boolean IsSuccess;
    public AlarmInfoReturn ReturnValue;
    public String Msg;
}

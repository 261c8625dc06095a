/*
 * Result wrapper whose ReturnValue is a single StatisticsModel.
 */
package com.prinenor.trafficlaw.data.statistics;

public class VehicleStatisticsTip {
    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
    public StatisticsModel ReturnValue;
}

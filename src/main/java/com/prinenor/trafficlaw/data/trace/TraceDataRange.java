/*
 * Has the same shape as RunRangeInfoModel, but its start and end points are TraceStatGps records.
 */
package com.prinenor.trafficlaw.data.trace;

public class TraceDataRange {
    public TraceStatGps StartGps;
    public int Mileage;
    public int TimeSpanSec;
    public TraceStatGps EndGps;
}

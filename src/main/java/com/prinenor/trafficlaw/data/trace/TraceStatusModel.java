/*
 * Summarises a trace; TraceCount is a separate int and is not derived from DataRange's length.
 */
package com.prinenor.trafficlaw.data.trace;

public class TraceStatusModel {
    public double AverageSpeed;
    public int Mileage;
    public int RunTimeSec;
    public int TraceCount;
    public TraceDataRange[] DataRange;
}

/*
 * One statistic entry: id and name of a type, an int Count with its Unit text, Percent and State.
 */
package com.prinenor.trafficlaw.data.statistics;

public class StatisticsParamModel {
    public String TypeId;
    public String TypeName;
    public int Count;
    public String Unit;
    public int Percent;
    public String State;
}

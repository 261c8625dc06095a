/*
 * Pairs a StatsTime string with the StatisticsParamModel entries recorded for it.
 */
package com.prinenor.trafficlaw.data.statistics;

public class StatisticsTypeModel {
    public String StatsTime;
    public StatisticsParamModel[] StatsData;
}

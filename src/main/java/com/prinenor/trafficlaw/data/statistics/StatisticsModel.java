/*
 * Groups a BaseData array of StatisticsParamModel entries with the separate YesdayData and
 * TodayData snapshots.
 */
package com.prinenor.trafficlaw.data.statistics;

public class StatisticsModel {
    public StatisticsParamModel[] BaseData;
    public StatisticsTypeModel YesdayData;
    public StatisticsTypeModel TodayData;
}

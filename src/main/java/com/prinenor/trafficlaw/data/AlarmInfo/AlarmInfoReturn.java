/*
 * Holds one page of alarm records together with the paging counters that describe that page.
 */
package com.prinenor.trafficlaw.data.AlarmInfo;

public class AlarmInfoReturn {
    public int TotalPages;
    public int TotalCount;
    public int PageIndex;
    public int PageSize;
    public AlarmInfoReturnList[] DataList;
}

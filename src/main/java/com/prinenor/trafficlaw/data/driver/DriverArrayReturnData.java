/*
 * Holds one page of driver records together with its paging counters.
 */
package com.prinenor.trafficlaw.data.driver;

public class DriverArrayReturnData {
    public DriverData[] DataList;
    public int TotalPages;
    public int TotalCount;
    public int PageIndex;
    public int PageSize;
}

/*
 * One page of GPS status reports, reusing GpsStatusInfoReturn for each entry alongside the usual
 * four paging counters.
 */
package com.prinenor.trafficlaw.data.history;

import com.prinenor.trafficlaw.data.gpsvehicle.GpsStatusInfoReturn;

public class PageMode {
    public int PageIndex;
    public int PageSize;
    public int TotalPages;
    public int TotalCount;
    public GpsStatusInfoReturn[] DataList;
}

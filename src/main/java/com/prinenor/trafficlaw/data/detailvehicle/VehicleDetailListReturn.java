/*
 * Holds one page of vehicle entries, and DataList stays null, not an empty array, until assigned.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleDetailListReturn {
    public int TotalPages;
    public int TotalCount;
    public int PageIndex;
    public int PageSize;
    public VehicleInfoReturnDataList[] DataList;
}

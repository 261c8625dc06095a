/*
 * One page of enterprise entries with its index, size, page count and total count; DataList holds
 * that page's entries.
 */
package com.prinenor.trafficlaw.data.enterprise;

public class EnterpriseArrayReturnData {
    public int PageIndex;
    public int PageSize;
    public int TotalPages;
    public int TotalCount;
    public EnterpriseDataList[] DataList;

}

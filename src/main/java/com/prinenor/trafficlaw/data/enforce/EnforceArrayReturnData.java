/*
 * One page of enforcement records with its paging counters; DataList holds the records of that
 * page.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceArrayReturnData {

    public int PageIndex;
    public int PageSize;
    public int TotalPages;
    public int TotalCount;

    public EnforceDataList[] DataList;
}

/*
 * Holds the detail of a single site as public fields, and SiteInfo returns it on its own. Besides
 * the site description, it embeds a VehList array of SiteDataList position records along with
 * VehCount and TripCount totals. Nothing ties VehCount to the array's length, so the two can
 * differ.
 */
package com.prinenor.trafficlaw.data.siteId;

public class SiteData {
    public String IsHardenedStr;
    public String IsFlushStr;
    public String ApprovedTime;
    public String ApprovedTimeStr;
    public int UnearthedAmount;
    public int StateDID;
    public String ConstDeptName;
    public String ConstDeptBoss;
    public String ConstPerson;
    public String ConstPhone;
    public String CityPerson;
    public String CityPhone;
    public String PartyDeptName;
    public String PartyDeptBoss;
    public String PartyPerson;
    public String PartyPhone;
    public String UnearthedStart;
    public String UnearthedStartStr;
    public String UnearthedEnd;
    public String UnearthedEndStr;
    public String QIDstr;
    public String IsFenceStr;
    public int SID;
    public String SiteAddress;
    public String SiteName;
    public String DeviceCode;
    public int MonitorDID;
    public String IsMonitorStr;
    public int IsHardened;
    public int IsFlush;
    public int QID;
    public int IsFence;
    public int BOSSID;
    public int IsDel;      //   施工工地是否删除：0=否，1=是
    /**
     * IsMonitor and SiteType are Strings here but ints in SiteDataModel, so values cannot be
     * copied between the two classes without conversion.
     */
    public String IsMonitor;
    public SiteDataList[] VehList;
    public String SiteType;
    public String SiteTypeStr;
    public String MapX;
    public String MapY;
    public double CenterLon;
    public double CenterLat;
    public int VehCount;    //车辆个数
    public int TripCount;   //车次
    public int SoilCube;    //土方数


}

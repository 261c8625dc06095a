/*
 * Describes one site record as public fields with no logic. Several values come in pairs: a raw
 * value and a text form named with a Str suffix. The two halves are stored separately, so nothing
 * keeps them in agreement when one changes. SiteTopModel returns an array of these.
 */
package com.prinenor.trafficlaw.data.site;

public class SiteDataModel {

    public int IsHardened;
    public String IsHardenedStr;
    public int IsFlush;
    public String IsFlushStr;
    public String ApprovedTime;
    public String ApprovedTimeStr;
    /**
     * Text here, while SiteData holds a field of the same name as an int.
     */
    public String UnearthedAmount;
    public int StateDID;
    public int SoilCube;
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
    public int QID;
    public String QIDstr;
    public int IsFence;
    public String IsFenceStr;
    public int BOSSID;
    public int IsDel;
    public int SID;
    public String SiteAddress;
    public String SiteName;
    public String DeviceCode;
    public int MonitorDID;
    public int IsMonitor;
    public String IsMonitorStr;
    public int SiteType;
    public String SiteTypeStr;
    /**
     * MapX and MapY are Strings while CenterLon and CenterLat are doubles, so numeric use of MapX
     * and MapY needs parsing.
     */
    public String MapX;
    public String MapY;
    public double CenterLon;
    public double CenterLat;
    public int VehCount;
}

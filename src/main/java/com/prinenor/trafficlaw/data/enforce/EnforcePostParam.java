/*
 * Parameter set for an enforcement request in which every String starts as "" and every number
 * starts at 0. A field that is never assigned therefore comes out empty or zero, never null. Some
 * field types differ from the matching fields on other enforcement classes, so values cannot
 * always be copied across directly.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforcePostParam {
    public int regionId=0;
    public int entId=0;
    /**
     * A String here, unlike the EnforceEnterprise object in EnforceDataList.
     */
    public String Enterprise="";
    public String vehicleNo="";
    public String vehicleColor="";
    public String vehicleOwner="";
    public String vehicleType="";
    public int eventType=0;
    public int pulishType=0;
    public int eventRank=0;
    public String eventTime="";
    public String eventAddr="";
    public String eventAddrGps="";
    public String eventPerson="";
    public String eventDesc="";
    public float pulishAmout=0;
    public String discoverer="";
    public String enforcePerson="";
    public String remark="";
    public String resolvedTime="";
    public String modifyUser="";
    public String modifyTime="";
    /**
     * A String here, though EnforceAddPostData and EnforceDataList hold enforceSrc as an int.
     */
    public String enforceSrc="";
    public String CreateUser="";
    public String regionName="";
    /**
     * No initializer, but as an int field Java sets it to 0 like the others.
     */
    public int unclosedType;
}

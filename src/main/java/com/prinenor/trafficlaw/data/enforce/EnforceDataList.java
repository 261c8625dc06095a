/*
 * One enforcement record as read back, with the vehicle, event, penalty and attachment details as
 * public fields. It nests an EnforceEnterprise object and an EnfattData array, so a reader must
 * check both for null before walking into them. Times such as eventTime and resolvedTime are plain
 * strings and are not parsed here.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceDataList {

    public int id;
    public int entId;
    /**
     * Full enterprise object, whereas EnforcePostParam holds Enterprise only as a String.
     */
    public EnforceEnterprise Enterprise;
    public int regionId;
    public String regionName;
    public int unclosedType;
    public int status;
    public String vehicleNo;
    public String vehicleColor;
    public String vehicleOwner;
    public String vehicleType;
    public int eventType;
    public int pulishType;
    public String eventTime;
    public String eventAddr;
    public String eventAddrGps;

    public String eventPerson;
    public String eventDesc;
    /**
     * A float here, while EnforceAddPostData holds the same field as an int.
     */
    public float pulishAmout;
    public String discoverer;
    public String enforcePerson;
    public String remark;
    public String resolvedTime;
    public String modifyUser;
    public String modifyTime;
    public int isDel;
    public int enforceSrc;
    public String CreateUser;
    /**
     * Each entry carries an id, a type code and two URL strings, unlike the URL-only
     * EnforcePostEnfatt used when adding.
     */
    public EnfattData[] enfattList;
    public String eventTypeStr;
    public String pulishTypeStr;
    public int eventRank;
    public String eventRankStr;
    public String unclosedTypeStr;


}

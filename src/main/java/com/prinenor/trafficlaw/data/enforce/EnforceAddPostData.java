/*
 * Body of an enforcement record to be added, held as public fields with no logic. Unset ints stay
 * 0 and unset strings stay null, so whatever sends it gets exactly what was assigned. Attachments
 * go in enfattList as EnforcePostEnfatt items that carry only a URL, unlike the fuller EnfattData
 * on records that are read back.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceAddPostData {



    public int status;
    public String vehicleNo;
    public int eventType;
    public int pulishType;
    public String eventAddr;
    public String eventAddrGps;
    public String eventPerson;
    public String eventDesc;
    public int pulishAmout;
    public String discoverer;
    public String enforcePerson;
    public String remark;
    public String resolvedTime;
    public String modifyUser;
    public String modifyTime;
    public int enforceSrc;
    public String CreateUser;

    /**
     * Null until assigned; each entry holds only an attachmentUrl string.
     */
    public EnforcePostEnfatt[] enfattList;

    public int isDel;


}

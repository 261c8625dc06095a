/*
 * One enterprise entry within a page, with the same fields as EnterpriseReturnData except the
 * AptitudeTypeStr label. Dates and times stay strings.
 */
package com.prinenor.trafficlaw.data.enterprise;

public class EnterpriseDataList {

    public int BEID;
    public int QID;
    public String EnterpriseName;
    public String Abbreviation;
    public String Registered;
    public String ValidityStart;
    public String ValidityEnd;
    public String License;
    public String LegalName;
    public String LegalPhone;
    public String ContactName;
    public String ContactPhone;
    public String Address;
    public String Parking;
    /**
     * An int here, while EnforceEnterprise holds the same field as a String.
     */
    public int AptitudeType;
    public String ModifiedPerson;
    public String ModifiedTime;

}

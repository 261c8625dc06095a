/*
 * Enterprise details nested inside an enforcement record, covering names, licence, validity, legal
 * and contact people, address and parking. All values are plain fields with no logic, and dates
 * are kept as strings.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforceEnterprise {
    public int QID;
    public int BEID;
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
     * A String here, whereas EnterpriseDataList and EnterpriseReturnData hold AptitudeType as an
     * int.
     */
    public String AptitudeType;
    public String AptitudeTypeStr;
    public String ModifiedPerson;
    public String ModifiedTime;

}

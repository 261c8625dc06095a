/*
 * Single enterprise with its identity, licence, validity, contact and address fields. It carries
 * AptitudeType both as an int and as the AptitudeTypeStr string, with no logic linking the two.
 */
package com.prinenor.trafficlaw.data.enterprise;

public class EnterpriseReturnData {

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
    public int AptitudeType;
    /**
     * Set independently of AptitudeType; nothing here keeps the two in step.
     */
    public String AptitudeTypeStr;
    public String ModifiedPerson;
    public String ModifiedTime;


}

/*
 * Holds one driver's identity, department, certificate, contact and deletion details in public
 * fields.
 */
package com.prinenor.trafficlaw.data.driver;

public class DriverData {
    public int Id;
    public String Name ;
    public String CardNumber;
    public String DrivingNumber;
    public int CompanyId ;
    /**
     * Unlike CompanyId, DepartmentId is held as a string, not an int.
     */
    public String DepartmentId;
    public String DepartmentName;
    public String Certificate;
    public String OperatorTime;
    public int Operator;
    /**
     * Sex is a bare int code, and nothing here defines its values.
     */
    public int Sex;
    public String PhoneNum;
    public boolean IsDelete;
    public String Remark;
}

/*
 * Describes a vehicle's registration, owner contact, department, dimensions and equipment as
 * public fields with no logic. Apart from Id, DepartmentId and Deleted, every value is a String,
 * including sizes, masses, dates and counts such as AxisNumber. Any arithmetic or date handling
 * therefore needs parsing and must cope with text that does not parse.
 */
package com.prinenor.trafficlaw.data.vehicle;

public class VehicleParam {

    public int Id;
    public String VehicleNo;
    public String VehicleMaster;
    public String VehicleType;
    public String VehicleNation;
    public String Contact;
    public String ContactPhone;
    /**
     * A numeric id, while DepartmentName holds the matching name; nothing checks that they agree.
     */
    public int DepartmentId;
    public String DepartmentName;
    public String ApprovedLoad;
    public String EngineNumber;
    public String DeviceBrand;
    public String DeviceUsed;
    public String InitialCourse;
    public String OperatingRange;
    public String VehicleColor;
    public String ExternalHeight;
    public String InternalHeight;
    public String ExternalWide;
    public String InternalWide;
    public String ExternalWidth;
    public String InternalWidth;
    public String CreateDate;
    public String UpdateDate;
    public String AxisNumber;
    public String VehicleSeats;
    public String Remark;
    public String TotalMass;
    public String QuasiTotalMass;
    public String ValidityPeriod;
    public String TransportBusiness;
    public String VehicleCardColor;
    public String FrameNumber;
    public String InsuranceMaturity;
    public String PurchaseMethod;
    public String TransportPermit;
    public String TireNumber;
    public String TireSize;
    public String DeliveryDate;
    public String PerOil;
    /**
     * A plain flag; nothing in this class filters out records marked deleted.
     */
    public boolean Deleted;

}

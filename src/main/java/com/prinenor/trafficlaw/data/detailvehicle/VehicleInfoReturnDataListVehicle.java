/*
 * Holds a vehicle record with the same fields, names and types as VehicleData in the VehicleNo
 * package. It is a separate class, so a value of one type cannot be assigned to the other. A field
 * added to one class is not added to the other.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleInfoReturnDataListVehicle {
    public int Id;
    public String VehicleNo;
    public int DepartmentId;
    public String DepartmentName;
    public String ValidityPeriod;
    public int VehicleColor;
    public int VehicleType;
    public int VehicleSeats;
    public int AxisNumber;
    /**
     * Mass, dimension, fuel and load values are floats, so some decimals are rounded.
     */
    public float TotalMass;
    public int TireNumber;
    public float QuasiTotalMass;
    public float ExternalWidth;
    public float ExternalWide;
    public float ExternalHeight;
    public int RegionCode;
    public String RegionName;
    public int CityCode;
    public String CityName;
    public int ProvinceCode;
    public String ProvinceName;
    public int VehicleCardColor;
    public String Remark;
    public String VehicleMaster;
    public String ContactPhone;
    public int VehicleNation;
    public String TransportPermit;
    public String DeliveryDate;
    public String PurchaseMethod;
    public String InsuranceMaturity;
    public int DeviceBrand;
    public int DeviceUsed;
    public String TireSize;
    public float PerOil;
    public float ApprovedLoad;
    public float InitialCourse;
    /**
     * Dates stay as text, and nothing here parses or checks them.
     */
    public String CreateDate;
    public String UpdateDate;
    /**
     * Like every boolean field, this defaults to false when it is never set.
     */
    public boolean Deleted;
    public String TransportBusiness;
    public String FrameNumber;
    public String EngineNumber;
    public float InternalWidth;
    public float InternalWide;
    public float InternalHeight;
    public String OperatingRange;
    /**
     * The seven VehicleTypeParam fields stay null until assigned, and nothing here keeps them in
     * step with the int codes of matching name.
     */
    public VehicleTypeParam VehicleColorType;
    public VehicleTypeParam VehicleTypeState;
    public VehicleTypeParam VehicleSeatsType;
    public VehicleTypeParam VehicleCardColorType;
    public VehicleTypeParam VehicleNationType;
    public VehicleTypeParam DeviceBrandType;
    public VehicleTypeParam DeviceUsedType;
}

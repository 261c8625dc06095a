/*
 * Holds one vehicle's registration, size, ownership, device and date details in public fields that
 * have no logic. Seven int code fields each sit beside a VehicleTypeParam field with a matching
 * name, such as VehicleColor and VehicleColorType. Nothing in this class links the two fields of a
 * pair or checks them against each other.
 */
package com.prinenor.trafficlaw.data.VehicleNo;

import com.prinenor.trafficlaw.data.detailvehicle.VehicleTypeParam;

public class VehicleData {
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
     * Masses and dimensions are floats, so some decimal values cannot be held exactly.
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
     * Dates are kept as plain strings, and no format is parsed or checked here.
     */
    public String CreateDate;
    public String UpdateDate;
    public boolean Deleted;
    public String TransportBusiness;
    public String FrameNumber;
    public String EngineNumber;
    public float InternalWidth;
    public float InternalWide;
    public float InternalHeight;
    public String OperatingRange;
    /**
     * These seven fields stay null until assigned, even when the matching int code beside them is
     * set.
     */
    public VehicleTypeParam VehicleColorType;
    public VehicleTypeParam VehicleTypeState;
    public VehicleTypeParam VehicleSeatsType;
    public VehicleTypeParam VehicleCardColorType;
    public VehicleTypeParam VehicleNationType;
    public VehicleTypeParam DeviceBrandType;
    public VehicleTypeParam DeviceUsedType;
}

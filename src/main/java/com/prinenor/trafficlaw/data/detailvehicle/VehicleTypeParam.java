/*
 * Describes one coded value through its id, name, remark, colour, style and image-link strings.
 */
package com.prinenor.trafficlaw.data.detailvehicle;

public class VehicleTypeParam {
    public int Id;
    public String Name;
    public String Remark;
    public String Color;
    public String Style;
    public String ImgUrl;
}

/*
 * One attachment block of a GPS report: an id, a length, a content string and a WeightSensorModel
 * object, each set independently.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class GpsAttachModel {
    public int AttachId;
    public int AttachLen;
    public String AttachContent;
    public WeightSensorModel AttachObject;
}

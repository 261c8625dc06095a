/*
 * Two string statuses, load and light, carried on a GPS report as its Property.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class GpsProperty {
    public String LoadStatus;
    public String LightStatus;
}

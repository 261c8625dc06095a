/*
 * Weight sensor reading from a GPS attachment: the raw data string, a speed, a weight value and
 * status, and four lamp flags.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class WeightSensorModel {
    public String SensorRawData;
    public double SensorSpped;
    public int WeightValue;
    public int WeightStatus;
    public boolean LeightYelloOn;
    public boolean LeightGreenOn;
    public boolean LeightRedOn;
    public boolean LeightOn;
}

/*
 * Serializable circle query: centre latitude and longitude, radius, and the event start and end
 * time strings.
 */
package com.prinenor.trafficlaw.data;

import java.io.Serializable;

public class RangHistoryCircleIntentData implements Serializable{

    public double Lat;
    public double Lon;
    public float Radius;
    public String EventEndTime;
    public String EventStartTime;

    public RangHistoryCircleIntentData(){

    }

    /**
     * Copies every field; the time strings are shared, not duplicated.
     */
    public  RangHistoryCircleIntentData(RangHistoryCircleIntentData data){

        this.Lat = data.Lat;
        this.Lon = data.Lon;
        this.Radius = data.Radius;
        this.EventEndTime = data.EventEndTime;
        this.EventStartTime = data.EventStartTime;
    }

}

/*
 * Evidence record with event, location, vehicle and penalty fields. GpsLat and GpsLon are boxed
 * Double values, so they stay null until set.
 */
package com.prinenor.trafficlaw.data;

public class EvidenceData {

    public int id ;
    public String eventPerson ;
    public int eventType ;
    public Double GpsLat;
    public Double GpsLon;
    public String DateTime ;
    public int regionId ;
    public int status ;
    public int pulishType ;
    public String remark ;
    public String enforcePerson ;
    public String vehicleNo ;
    public float pulishAmout ;
    public String eventDesc ;
    public String discoverer ;

    public String eventAddr ;
}

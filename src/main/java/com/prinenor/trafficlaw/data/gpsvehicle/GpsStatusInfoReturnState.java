/*
 * Boolean flags describing one GPS report, such as ACC, location, lights, doors and braking, each
 * false until set.
 */
package com.prinenor.trafficlaw.data.gpsvehicle;

public class GpsStatusInfoReturnState {
    public boolean ACC;
    public boolean Located;
    public boolean LonLatEncrypt;
    public boolean LatInfo;
    public boolean LonInfo;
    public boolean BusinessStatus;
    public boolean OilLine;
    public boolean ElectricCircuit;
    public boolean DoorLock;
    public boolean LeftTurn;
    public boolean RightTurn;
    public boolean LowLight;
    public boolean DistanceLight;
    public boolean Breaking;
    public boolean FrontDoor;
}

/*
 * Holder pairing a numeric error code with its cause text.
 */
package com.prinenor.trafficlaw.data;

public class CommonTaskData {
    public int errorCode;
    public String causeString;
}

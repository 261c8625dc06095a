/*
 * Message object carrying an integer mode, a command string and text.
 */
package com.prinenor.trafficlaw.data;

public class EventBusData {

    public int mode =0;
    public String cmd ="";
    public String msg = "";

}

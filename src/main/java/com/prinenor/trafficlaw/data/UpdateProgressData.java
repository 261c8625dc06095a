/*
 * Progress counters: downloaded size, file size and done value, all starting at zero.
 */
package com.prinenor.trafficlaw.data;

public class UpdateProgressData {
    public int downSize =0;
    public int fileSize = 0;
    public int done = 0;
}

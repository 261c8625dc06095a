// Stands in for AMap's AMapLocationClientOption: how often the client delivers a fix.
package com.amap.api.location;

public class AMapLocationClientOption {
	long interval = 2000;

	public void setInterval(long ms) {
		interval = ms;
	}
}

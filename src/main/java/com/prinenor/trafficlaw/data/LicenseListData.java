/*
 * A license number with a checked flag, false by default.
 */
package com.prinenor.trafficlaw.data;

public class LicenseListData {

	public boolean isCheck = false;
	public String number = "";
	
}

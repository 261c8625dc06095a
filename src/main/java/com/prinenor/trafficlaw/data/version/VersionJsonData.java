/*
 * Holds one parsed version-check reply: a success flag, return code, message and a nested version
 * record.
 */
package com.prinenor.trafficlaw.data.version;

public class VersionJsonData {
	public boolean IsSuccess;
	public String ReturnCode;
	public String Msg;
	public VersionReturnValue ReturnValue;
}

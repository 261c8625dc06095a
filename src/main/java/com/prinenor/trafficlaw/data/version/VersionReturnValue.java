/*
 * Holds one version record's fields, parsed as the ReturnValue of VersionJsonData.
 */
package com.prinenor.trafficlaw.data.version;

public class VersionReturnValue {	
	public int Code;
	public String AppType;
	public String Description;
	public String Url;
	public int Version;
	public String CreateTime;
}

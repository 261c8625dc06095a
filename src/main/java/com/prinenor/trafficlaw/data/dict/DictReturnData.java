/*
 * Holds one dictionary entry: its text value, its id and its numeric type.
 */
package com.prinenor.trafficlaw.data.dict;

public class DictReturnData {
    public String DataValue;
    public int DID;
    public int DataType;
}

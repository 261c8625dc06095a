/*
 * Plain holder for one attachment of an enforcement record: an id, an int type code and two URL
 * strings, with no behavior of its own.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnfattData {
    public int id;
    public String attachmentUrl;
    public int attachmentType;
    public String attachmentHttpUrl;
}

/*
 * Upload response: success flag, return code, return value and message.
 */
package com.prinenor.trafficlaw.data;

public class FileUploadData {

    public boolean IsSuccess ;

    public String ReturnCode;

    public String ReturnValue ;

    public String Msg ;

}

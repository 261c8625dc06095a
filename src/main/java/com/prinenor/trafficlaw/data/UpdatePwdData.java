/*
 * Password update response: success flag, return code, value and message.
 */
package com.prinenor.trafficlaw.data;

public class UpdatePwdData {

    public boolean IsSuccess ;

    public String ReturnCode;

    public String ReturnValue ;

    public String Msg ;

}

/*
 * Serializable result wrapper carrying a message, a success flag, a code string and a single
 * UserReturnData payload.
 */
package com.prinenor.trafficlaw.data.user;

import java.io.Serializable;

public class UserJsonData implements Serializable {
    private static final long serialVersionUID = -7894125317282160424L;
    public String Msg;
    public boolean IsSuccess;
    public String ReturnCode;
    public UserReturnData ReturnValue;

}

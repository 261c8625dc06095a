/*
 * Serializable payload that combines the UserContent, an AppToken string with its AppId, the
 * Districts array and an authority code string.
 */
package com.prinenor.trafficlaw.data.user;

import java.io.Serializable;

public class UserReturnData implements Serializable {
    private static final long serialVersionUID = -7894125317282160424L;

    public UserContent User;
    public String AppToken;
    public int AppId;
    public UserDistrict[] Districts;
    public String MyPersonAuthorityCode;

}

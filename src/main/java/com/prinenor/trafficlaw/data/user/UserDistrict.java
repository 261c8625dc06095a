/*
 * Serializable Key and Value pair; UserReturnData holds an array of these.
 */
package com.prinenor.trafficlaw.data.user;

import java.io.Serializable;

public class UserDistrict implements Serializable {
    private static final long serialVersionUID = -7894125317282160424L;

    public int Key;
    public String Value;
}

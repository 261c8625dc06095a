/*
 * Serializable record for one content list row. Its text fields default to empty strings and id
 * defaults to -1.
 */
package com.prinenor.trafficlaw.data;

import java.io.Serializable;

public class CotentListItemData implements Serializable {

    public String imgUrl ="";
    public String carNumber ="";
    public String titleExtra ="";
    public String time ="";
    public String address ="";
    public String idStr ="";
    public int id = -1;
}

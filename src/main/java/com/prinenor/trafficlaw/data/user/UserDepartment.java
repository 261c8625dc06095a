/*
 * Serializable department record held by UserContent, with ids, names, contact details and the
 * IsAllowEdit and IsAllowBind flags.
 */
package com.prinenor.trafficlaw.data.user;

import java.io.Serializable;

public class UserDepartment implements Serializable {
    /**
     * Must stay unchanged for stored serialized instances to remain readable.
     */
    private static final long serialVersionUID = -7894125317282160424L;
    public int Id;
    public int ParentDeptId;
    public String Name;
    public String ShortName;
    public int DeptOrder;
    public String DeptPhone;
    public String DeptFax;
    public String Remark;
    public boolean IsAllowEdit;
    public boolean IsAllowBind;
    public String DeptPath;
    public String DeptAddr;
    public String Contacts;
    public String ContactsTel;
    public String ExtendStr;
}

/*
 * Serializable user profile; its nested UserDepartment must also be Serializable for this object
 * to serialize.
 */
package com.prinenor.trafficlaw.data.user;

import java.io.Serializable;

public class UserContent implements Serializable {
    /**
     * All five user classes share this value; changing it makes data serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7894125317282160424L;
    public int Id;
    public String Username;
    public String Name;
    public boolean Sex;
    public String Phone;
    public String MobilePhone;
    public String Address;
    public String WebsiteUrl;
    public String Email;
    public int AdminType;
    public String UserPic;
    public String Description;
    public UserDepartment Department;

}

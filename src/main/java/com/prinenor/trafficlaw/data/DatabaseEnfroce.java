/*
 * Record of one attachment for an enforcement entry: file name and type, cloud URL, send counters
 * and position in the upload array. The copy constructor carries every field across.
 */
package com.prinenor.trafficlaw.data;

public class DatabaseEnfroce {

    //id
    public int enfroceId =-1;
    public String fileName = "";
    public int fileType = -1;
    //云端附件的Url
    public String attachmentUrl ="";
    public int sendCounts = 0 ;
    public int sendSuccess =0;
    //在上传数组中的位置
    public int position = 0 ;
    //附加信息
    public String extra = "data";

    public DatabaseEnfroce(){

    }

    /**
     * Copies field by field, sharing the string references; data must not be null.
     */
    public DatabaseEnfroce (DatabaseEnfroce data){
        this.enfroceId =data.enfroceId ;
        this.fileName = data.fileName;
        this.fileType =data.fileType;
        this.attachmentUrl = data.attachmentUrl;
        this.sendCounts = data.sendCounts;
        this.sendSuccess =data.sendSuccess;
        this.position = data.position;
        this.extra = data.extra;
    }
}

/*
 * Holds the network endpoints as constants: the bases, relative paths joined to a base, and one
 * absolute download URL. A path ending in "?" takes query pairs appended directly, and one ending
 * in "=" takes just the value, so callers must build the rest of the query string themselves.
 */
package com.prinenor.trafficlaw.global;

public class GlobalUrl {

    /**
     * Paths below start with "/" and are appended to one of these bases. The backend's base is
     * the system property trafficlaw.base_url when it is set.
     */
    public static final String HTTP_BASE_URL = System.getProperty("trafficlaw.base_url", "http://api.example");

    /**
     * A fixed constant; unlike HTTP_BASE_URL it is not read from a system property.
     */
    public static final String HTTPS_BASE_URL = "https://192.168.1.248";

    /**
     * Ends with "?", so the caller appends its key=value pairs with no separator.
     */
    public static final String LOGIN_URL = "/api/login/GetUserLogin?";

    public static final String CHANGE_PWD_URL = "/api/Login/UserUpdatePwd?";

    /**
     * The version string goes straight after "=", e.g. appending "2" gives
     * "/api/login/AppUpdate?version=2".
     */
    public static final String CHECK_APP_VERSION_URL = "/api/login/AppUpdate?version=";

    /**
     * Already absolute, so it is used as is rather than joined to a base.
     */
    public static final String APP_DOWNLOAD_URL = "http://download.example/app.apk";

    public static final String POST_ROUND_CAR_INFO = "/android/GetDeviceInfo_v2.ashx?";

    /**
     * Already carries the query parameter u, so any further parameter must start with "&" rather
     * than "?".
     */
    public static final String POST_SEARCH_CAR_BY_TIME = "/android/getdevicelist_v2.ashx?u=yanshi";

    public static final String GET_MAP_CHECK_FACK = "/api/vehicle/setlight";

    /**
     * The site id is appended directly after "id=".
     */
    public static final String GET_SITE_COMSUMPTIVE_DETAIL = "/api/site/getinfo?id=";

    public static final String GET_NEARBY_MAP_COMSUMPTIVE = "/api/unload/querynearby";

    public static final String GET_NEARBY_MAP_SITE = "/api/site/querynearby";

    /**
     * The vehicle number is appended directly after "vehNo=".
     */
    public static final String GET_VEHICLE_DETAIL_BY_VEHNO = "/api/Vehicle/GetModelByVehNo?vehNo=";

    public static final String GET_ENTERPRISE_URL = "/api/Enterprise/GetEnterprise?id=";

    public static final String QUERY_ENTERPRISE_URL = "/api/Enterprise/Query";

    public static final String GET_STATISTICS_DATA = "/api/Stats/Query";

    public static final String VEHICLE_QUERY_URL = "/api/Vehicle/Query";
    
    public static final String VEHICLE_RANGE_QUERY_URL = "/api/Vehicle/QueryCircle";
    
    public static final String VEHICLE_QUERY_HISTORY = "/api/Vehicle/QueryHisLoc";
    
    public static final String VEHICLE_QUERY_TRACE = "/api/Vehicle/QueryTraceStatus";
    
    public static final String VEHICLE_GET_ALARMINFO = "/api/Vehicle/QueryAlarm";
    
    public static final String VEHICLE_QUERY_CIRCLE_HISTORY = "/api/Vehicle/QueryCircleByTime";

    public static final String QUERY_ENFORCE_URL = "/api/Enforce/Query";

    public static final String ENFORCE_ADD_URL = "/api/Enforce/Add";

    public static final String ENFORCE_UPDATE_URL = "/api/Enforce/Update";

    public static final String FILE_UPLOAD_URL = "/api/File/UploadFile";

    public static final String ENFORCE_ADD_FILE_ALONE_URL = "/api/Enforce/AddAttachmentAlone";

    public static final String ENFORCE_ADD_ATTACHMENT_URL = "/api/Enforce/AddAttachment";

    public static final String DATA_DICT_URL = "/api/DataDict/Query";

    public static final String DELETE_ENFORCE_URL = "/api/Enforce/DelAttachment";

    /**
     * The alarm type value is appended directly after "alarmType=".
     */
    public static final String GET_ABNORMAL_VEHICLE_LIST = "/api/vehicle/alarmveh?alarmType=";

    public static final String VEHICLE_GET_REALTIME_STATUS = "/api/Vehicle/QueryRealGpsStatus";
    
    public static final String DRIVER_QUERY_URL = "/api/Driver/Query";

}

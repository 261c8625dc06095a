/*
 * Gathers device identifiers from the telephony, Wi-Fi and settings services, sends SMS text, and
 * derives a hashed device id. Most getters turn a null or empty platform value into the literal
 * text "null", so callers get a string. getGuid joins the IMEI, the Build-based code from getUid,
 * the Android id and the MAC address, then hashes them with MD5 into 32 uppercase hex digits.
 * getGuidShort cuts that hash down to 18 characters.
 */
package com.prinenor.trafficlaw.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class DeviceInfoUtil {

	/**
	 * Looks up the telephony service once and keeps the context for the Wi-Fi and settings lookups
	 * made later.
	 */
	public DeviceInfoUtil(Context context) {
		this.context = context;
        telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public String getIMSI(){
		String IMSI = telephonyManager.getSubscriberId();
        if(IMSI == null || IMSI.equals(""))
        	IMSI="null";
        return IMSI;
	}
	
	public  String getIMEI(){
       String IMEI= telephonyManager.getDeviceId();
       if(IMEI == null || IMEI.equals(""))
       		IMEI="null";
       return IMEI;
    }
	
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	public void sendMessage(Context context, String mMessage, String mPhone) {
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);
		// Texts over 70 characters are split by divideMessage, and each part is sent as its own
		// SMS with the same sent broadcast; shorter texts go out as one message.
		if (mMessage.length() > 70) {
			List<String> msgs = smsManager.divideMessage(mMessage);      
			for (String msg : msgs) {
				smsManager.sendTextMessage(mPhone, null, msg, sentPI, null);
			}
		} else {
			smsManager.sendTextMessage(mPhone, null, mMessage, sentPI, null);
		}
	}
	
	public String getMacAddr(){
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String strMac = info.getMacAddress();
        if((strMac == null) || (strMac.length() == 0))
            strMac = "null";
        return strMac;
	}
	
	public String getIccid(){
        String iccid = telephonyManager.getSimSerialNumber();
        if(iccid == null || iccid.equals(""))
        	iccid = "null";
        return iccid;
    }
	
	public String getUid(){
		// Builds a 15-character code: "35" followed by one digit per Build field, the last decimal
		// digit of that field's length. For example, a BRAND of length 6 adds 6 and a MODEL of
		// length 12 adds 2.
		String m_szDevIDShort = "35" +
		        Build.BOARD.length()%10 + Build.BRAND.length()%10 +
		        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
		        Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
		        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
		        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
		        Build.TAGS.length()%10 + Build.TYPE.length()%10 +
		        Build.USER.length()%10 ;
        return m_szDevIDShort;
	}
	
	public String getAid(){
        String m_szAndroidID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        return m_szAndroidID;
	}
	
	
	public String getGuidShort(){
		String m_szUniqueID = getGuid();
		// For a 32-digit getGuid result this keeps characters 3 through 20, 18 in all; shorter
		// results are returned unchanged.
		if(m_szUniqueID != null && m_szUniqueID.length() > 21)
			m_szUniqueID = m_szUniqueID.substring(3, 21);
		return m_szUniqueID;
	}
	
	public String getGuid(){
		String strIMEI = getIMEI();
		String strUId = getUid();
		String strAndroidId = getAid();
		String strMacId = getMacAddr();
        // A null Android id is joined as the text "null", as Java string concatenation does for
        // null.
        String m_szLongID = strIMEI + strUId + strAndroidId + strMacId;	         
        MessageDigest m = null; 
        try{     
        	// Java platforms are required to provide MD5, so the empty catch is not expected to
        	// run.
        	m = MessageDigest.getInstance("MD5"); 
        }catch(NoSuchAlgorithmException e){
        }
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        for(int i = 0; i < p_md5Data.length; i++){
        	// Masks the signed byte to 0..255 and pads values up to 15 with a leading zero, so
        	// byte 0x0A gives "0a". This way 16 digest bytes always yield 32 digits.
        	int b = (0xFF & p_md5Data[i]);
        	if(b <= 0xF)
        		m_szUniqueID += "0";
        	m_szUniqueID += Integer.toHexString(b);
        }
        return m_szUniqueID.toUpperCase();
	}
	
	
	private Context context;
	private TelephonyManager telephonyManager;
}

/*
 * Reads the phone's device id for callers, checking READ_PHONE_STATE first so that a missing
 * permission, a SecurityException or a null id each give an empty string instead of an exception
 * or null.
 */
package com.evlavia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;

//手机信息
public class PhoneInfoUtils {
    static String Tag = "Unity LUA PhoneInfoUtils";

    /**
     * The device id from TelephonyManager; "" without READ_PHONE_STATE or when the system refuses.
     */
    public static String getIMEI(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // getDeviceId can return null, so it is mapped to "" here; every path of the method
            // therefore returns a non-null string.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.e(Tag, "getIMEI " + e.getMessage());
        }
        return "";
    }
}

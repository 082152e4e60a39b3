/*
 * Static getters for the device model and brand from Build, and for an identifier read from the
 * phone or from system settings.
 */
package com.cydanex.tscan.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cydanex.tscan.util.http.OtherUtil;

public class DeviceUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The phone's device id, or the Android id where the phone state can't be read.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without phone-state permission, and on newer
            // Android versions for ordinary apps; the catch sends both cases to the fallback.
            String deviceId = telephonyManager.getDeviceId();
            if (OtherUtil.isNotEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            LogUtil.i("DeviceUtil", "设备号读取失败:" + e.getMessage());
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing Android ID becomes an empty string.
        return androidId == null ? "" : androidId;
    }
}

/*
 * Keeps four settings in the private preferences file "tscan" behind one lazily created shared
 * instance. Each getter opens the file through prefs(context). When a key was never written, it
 * returns a default: an empty string for the user id, false for the two flags and 0 for the charge
 * value. Each setter writes one key with apply(), which updates the in-memory copy at once and
 * writes to disk in the background. A following getter in the same process therefore already sees
 * the new value.
 */
package com.cydanex.tscan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved user id, privacy consent, VIP flag and charge flag.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "tscan";
    private static final String USER_ID = "user_id";
    private static final String YIN_SI = "yin_si";
    private static final String VIP_CAN_USED = "vip_can_used";
    private static final String IS_CHARGE = "is_charge";

    private static SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Creates the instance on the first call; the class holds only key constants, so one instance
     * serves every caller.
     */
    public static SharedPreferencesUtil instanseShareUtil() {
        if (sharedPreferencesUtil == null) {
            synchronized (SharedPreferencesUtil.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (sharedPreferencesUtil == null) {
                    sharedPreferencesUtil = new SharedPreferencesUtil();
                }
            }
        }
        return sharedPreferencesUtil;
    }

    /**
     * The Context is asked for the file on each call instead of being stored, so callers may pass
     * any Context of the app.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserIdStr(Context context) {
        return prefs(context).getString(USER_ID, "");
    }

    public void setUserIdStr(Context context, String userId) {
        prefs(context).edit().putString(USER_ID, userId).apply();
    }

    public boolean getYinSiBool(Context context) {
        return prefs(context).getBoolean(YIN_SI, false);
    }

    public void setYinSiBool(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(YIN_SI, agreed).apply();
    }

    public boolean getVipCanUsed(Context context) {
        return prefs(context).getBoolean(VIP_CAN_USED, false);
    }

    public void setVipCanUsed(Context context, boolean vip) {
        prefs(context).edit().putBoolean(VIP_CAN_USED, vip).apply();
    }

    public int getIsCharge(Context context) {
        return prefs(context).getInt(IS_CHARGE, 0);
    }

    public void setIsCharge(Context context, int isCharge) {
        prefs(context).edit().putInt(IS_CHARGE, isCharge).apply();
    }
}

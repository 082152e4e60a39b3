// Stand-in for MobTech SecVerify (one-key login): no operator is asked; the login page is the
// stand-in's own AuthPageActivity, and its token is an id kept for this install.
package com.mob.secverify;

import android.content.Context;

import com.mob.secverify.ui.component.AuthPageActivity;

public class SecVerify {
    private static String adapterFullName;

    /**
     * The stand-in's page needs no operator network, so every device supports it.
     */
    public static boolean isVerifySupport() {
        return true;
    }

    /**
     * There is no number to fetch ahead, so the answer comes at once.
     */
    public static void preVerify(PreVerifyCallback callback) {
        callback.onComplete(null);
    }

    public static void setAdapterFullName(String name) {
        adapterFullName = name;
    }

    public static void verify(VerifyCallback callback) {
        AuthPageActivity.open(appContext(), adapterFullName, callback);
    }

    public static void finishOAuthPage() {
        AuthPageActivity.finishPage();
    }

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

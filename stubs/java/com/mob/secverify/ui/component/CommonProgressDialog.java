// Stand-in for MobTech SecVerify's progress dialog.
package com.mob.secverify.ui.component;

public class CommonProgressDialog {

    /**
     * The stand-in's page shows no progress dialog, so there is nothing to dismiss.
     */
    public static void dismissProgressDialog() {
    }
}

/*
 * Sets an Activity's status bar colour; the window must draw system bar backgrounds, so that flag
 * is added first or the colour would not show.
 */
package com.cydanex.tscan.util.bar;

import android.app.Activity;
import android.view.WindowManager;

public class StatusNavUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}

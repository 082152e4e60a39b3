package com.cydanex.tscan.abstract_interface;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes within MIN_CLICK_DELAY_TIME of the last one it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}

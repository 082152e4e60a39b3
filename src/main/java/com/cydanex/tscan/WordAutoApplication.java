/*
 * Starts the app: it initialises xUtils and the database helper, then begins the one-key login
 * pre-verification, whose outcome lands later, from a callback, in preVerifyState.
 */
package com.cydanex.tscan;

import android.app.Application;
import android.os.SystemClock;

import com.cydanex.tscan.util.db.DbOptrolUtil;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.exception.VerifyException;

import org.xutils.x;

public class WordAutoApplication extends Application {

    /**
     * 0 when the one-key login's pre-verification answered within 5 s; anything else (-1 while no
     * answer came) sends WelcomeActivity to the SMS login.
     */
    public static int preVerifyState = -1;

    private static final long PRE_VERIFY_TIMEOUT = 5000;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        DbOptrolUtil.init(this);
        preVerifyMethod();
    }

    private void preVerifyMethod() {
        final long startTime = SystemClock.elapsedRealtime();
        SecVerify.preVerify(new PreVerifyCallback() {
            @Override
            public void onComplete(Void data) {
                // A completion after more than PRE_VERIFY_TIMEOUT counts as 1, the same as a
                // failure; for example, an answer after 6200 ms gives 1.
                preVerifyState = SystemClock.elapsedRealtime() - startTime <= PRE_VERIFY_TIMEOUT ? 0 : 1;
            }

            @Override
            public void onFailure(VerifyException e) {
                // An error code of 0 is mapped to 1, so a failure can never read as success.
                preVerifyState = e.getCode() == 0 ? 1 : e.getCode();
            }
        });
    }
}

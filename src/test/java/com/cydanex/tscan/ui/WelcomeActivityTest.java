/*
 * Follows the welcome screen from launch to the next screen. Each test sets or leaves unset the
 * stored consent flag and the runtime permissions, because without consent the screen shows a
 * dialog and without permissions it asks for them. With both in place it counts down about two
 * seconds. It then starts home for a saved user, and a login page otherwise. PERMISSIONS is shared
 * with LoginTest.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.WordAutoApplication;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;
import com.mob.secverify.ui.component.AuthPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WelcomeActivityTest extends AppTest {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.instanseShareUtil();

    @Test
    public void savedUserChecksVipAndReachesHome() throws Exception {
        TestServer.answer("api/v1.user/check_vip", "{\"error\":0,\"data\":{\"is_charge\":1,\"is_vip\":1}}");
        prefs.setYinSiBool(app, true);
        prefs.setUserIdStr(app, "7");
        grant(PERMISSIONS);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // For a saved user the screen checks VIP with the stored id and stores the reply's flags;
        // it also creates the app directory.
        idleUntil(() -> prefs.getVipCanUsed(app));
        assertEquals("7", TestServer.last("api/v1.user/check_vip").form("uid"));
        assertEquals(1, prefs.getIsCharge(app));
        assertTrue(new File(FileUtil.TSCAN_DIR).isDirectory());
        // After about one second the countdown reads zero, and after about two home has started.
        idleFor(1050);
        assertEquals("0秒", ((TextView) welcome.findViewById(R.id.text_show_time)).getText().toString());
        idleFor(1050);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newUserReachesOneKeyOrSmsLogin() {
        prefs.setYinSiBool(app, true);
        grant(PERMISSIONS);
        WelcomeActivity oneKey = launch(WelcomeActivity.class);
        idleFor(2100);
        Intent page = nextStarted();
        assertEquals(AuthPageActivity.class.getName(), page.getComponent().getClassName());
        // One-key login fails (here its page can't be built), so the SMS login opens instead.
        Robolectric.buildActivity(AuthPageActivity.class, page.putExtra("adapter", "none")).create();
        assertEquals(LoginMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(oneKey.isFinishing());

        // With preVerifyState 1 the welcome screen skips the auth page and opens SMS login
        // directly.
        WordAutoApplication.preVerifyState = 1;
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        idleFor(2100);
        assertEquals(LoginMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void deniedPermissionsStopWithToast() {
        prefs.setYinSiBool(app, true);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Request code 100, with only the first result denied, is enough to toast and ask again.
        welcome.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("请授权相关权限!", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // After a denial no screen follows, even once the countdown time has passed.
        idleFor(2100);
        assertEquals(null, nextStarted());
    }

    @Test
    public void agreeingStoresConsentAndGoesOn() {
        grant(PERMISSIONS);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without stored consent the dialog is shown and nothing is started until it is answered.
        assertEquals(null, nextStarted());
        dialog.findViewById(R.id.tongyi_text_btn).performClick();
        idleFor(2100);
        assertTrue(prefs.getYinSiBool(app));
        assertFalse(welcome.isFinishing());
        assertEquals(AuthPageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningOrCancellingExits() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.not_tongyi_text_btn).performClick();
        assertTrue(welcome.isFinishing());

        welcome = launch(WelcomeActivity.class);
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling finishes the screen only after a short idle. Neither declining nor cancelling
        // stores consent.
        idleFor(100);
        assertTrue(welcome.isFinishing());
        assertFalse(prefs.getYinSiBool(app));
    }
}

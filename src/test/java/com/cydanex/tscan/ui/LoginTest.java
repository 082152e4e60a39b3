/*
 * Drives the two login flows against TestServer: one-key login on the auth page that
 * WelcomeActivity opens, and SMS-code login on LoginMobileActivity. Each test queues a canned JSON
 * reply for the login endpoint with TestServer.answer and taps views by id. It then reads back the
 * form the app sent with TestServer.last and checks the user state stored through
 * SharedPreferencesUtil. OK is the shared success reply, and assertHomeWithPrefs checks what that
 * reply must leave behind: a HomeActivity intent plus the id, charge and VIP values copied into
 * preferences.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.util.SharedPreferencesUtil;
import com.mob.secverify.ui.component.AuthPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /**
     * Success reply: id "42", is_charge 1 and is_vip 1 are exactly the values assertHomeWithPrefs
     * expects to find stored afterwards.
     */
    private static final String OK = "{\"error\":0,\"data\":{\"id\":\"42\",\"is_charge\":1,\"is_vip\":1}}";
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.instanseShareUtil();
    private WelcomeActivity welcome;

    /**
     * Reaches the auth page as a returning user with consent would. The consent flag is set and
     * permissions are granted so WelcomeActivity shows no dialog and asks for nothing. The 2100 ms
     * wait lets it hand off, and the intent it started is then launched as the AuthPageActivity.
     * welcome is kept so a test can check that it finishes too.
     */
    private AuthPageActivity openAuthPage() {
        prefs.setYinSiBool(app, true);
        grant(WelcomeActivityTest.PERMISSIONS);
        welcome = launch(WelcomeActivity.class);
        idleFor(2100);
        return launch(AuthPageActivity.class, nextStarted());
    }

    /**
     * isCloseVerfity is true after one-key login and false after SMS login. The default passed to
     * getBooleanExtra is the opposite value, so a missing extra fails the check instead of passing
     * by chance.
     */
    private void assertHomeWithPrefs(boolean isCloseVerfity) {
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(isCloseVerfity, home.getBooleanExtra("isCloseVerfity", !isCloseVerfity));
        assertEquals("42", prefs.getUserIdStr(app));
        assertTrue(prefs.getVipCanUsed(app));
        assertEquals(1, prefs.getIsCharge(app));
    }

    @Test
    public void oneKeyLoginNeedsAgreementThenLogsIn() throws Exception {
        TestServer.answer("api/v1.user/login", OK);
        AuthPageActivity page = openAuthPage();
        page.findViewById(R.id.mobile_login_now).performClick();
        // Until the agreement is ticked, a tap only shows this toast and no login request reaches
        // the server.
        assertEquals("请阅读并允许用户使用协议!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestServer.last("api/v1.user/login"));

        page.findViewById(R.id.xieyi_content_layout).performClick();
        // Waits over a second before tapping the same button again; every repeat tap in these
        // tests is preceded by such a pause.
        idleFor(1100);
        page.findViewById(R.id.mobile_login_now).performClick();
        // The login reply is handled asynchronously, so poll until its id "42" has been stored.
        idleUntil(() -> "42".equals(prefs.getUserIdStr(app)));
        TestServer.Request request = TestServer.last("api/v1.user/login");
        // login_type "0" marks one-key login; the token's value is not fixed by the test, so only
        // its presence is checked.
        assertFalse(request.form("token").isEmpty());
        assertEquals("0", request.form("login_type"));
        assertHomeWithPrefs(true);
    }

    @Test
    public void backOnAuthPageEndsTheApp() {
        AuthPageActivity page = openAuthPage();
        // Back on the auth page must finish both it and the welcome screen behind it.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void smsCodeCountsDownOrFails() throws Exception {
        LoginMobileActivity activity = launch(LoginMobileActivity.class);
        TextView send = activity.findViewById(R.id.send_verfiy_code_text);
        send.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.mobile_edit_text)).setText("123");
        // With "123" as the number, the send must end in the failure toast.
        idleFor(1100);
        send.performClick();
        idleUntil(() -> "发送失败，请重新发送!".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.mobile_edit_text)).setText("13800000000");
        idleFor(1100);
        send.performClick();
        // A successful send starts the countdown at 59 and disables the button. After 61 s of idle
        // time the label returns to its initial text and the button is enabled again.
        idleUntil(() -> send.getText().toString().equals("重发（59）"));
        assertFalse(send.isEnabled());
        idleFor(61000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void smsLoginShowsServerErrorThenLogsIn() throws Exception {
        TestServer.answer("api/v1.user/login", "{\"error\":1,\"msg\":\"验证码错误\"}");
        LoginMobileActivity activity = launch(LoginMobileActivity.class);
        TextView login = activity.findViewById(R.id.login_text_btn);
        ((EditText) activity.findViewById(R.id.mobile_edit_text)).setText("13800000000");
        EditText code = activity.findViewById(R.id.verfiy_code_input);
        code.setText("12345");
        // The login button enables only once the code has six characters: "12345" leaves it
        // disabled, and "123456" enables it.
        assertFalse(login.isEnabled());
        code.setText("123456");
        assertTrue(login.isEnabled());
        login.performClick();
        // The agreement check box is the other precondition; tapping without it only toasts.
        assertEquals("请同意用户使用协议和隐私政策", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.check_box_layout).performClick();
        idleFor(1100);
        login.performClick();
        // An error reply's msg is shown in a dialog's error_msg_text rather than a toast, so wait
        // for that dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_text) != null);
        assertEquals("验证码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_text)).getText().toString());
        TestServer.Request request = TestServer.last("api/v1.user/login");
        // For SMS login the phone number travels in the token field, the code in code, and
        // login_type is "2".
        assertEquals("13800000000", request.form("token"));
        assertEquals("123456", request.form("code"));
        assertEquals("2", request.form("login_type"));

        // Same screen, second try: queue the success reply, then tap again after the pause.
        // Success both opens home and finishes this activity.
        TestServer.answer("api/v1.user/login", OK);
        idleFor(1100);
        login.performClick();
        idleUntil(() -> "42".equals(prefs.getUserIdStr(app)));
        assertHomeWithPrefs(false);
        assertTrue(activity.isFinishing());
    }
}

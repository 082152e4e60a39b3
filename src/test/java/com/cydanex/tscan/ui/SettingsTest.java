/*
 * Covers the settings screen, the about screen and the web page screen. openSet queues a
 * user-center reply with the given vip_time and waits until the VIP date text is filled, which
 * shows the reply was handled. Tests then tap links and read the intents SetActivity started
 * through nextStarted. A VipBuyEvent posted on EventBus is how a purchase reaches a SetActivity
 * that is already open.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, about and the web page screen. */
public class SettingsTest extends AppTest {

    /**
     * vipTime is spliced into the JSON unquoted, so pass a bare number. The service value is what
     * the about link later forwards.
     */
    private SetActivity openSet(String vipTime) throws InterruptedException {
        TestServer.answer("api/v1.user/center", "{\"error\":0,\"data\":{\"vip_time\":" + vipTime
                + ",\"service\":\"QQ 12345\",\"partner\":\"p\",\"product_introduction\":\"intro\"}}");
        SetActivity activity = launch(SetActivity.class);
        TextView date = activity.findViewById(R.id.vip_end_time_text);
        // The date text stays empty until the reply is shown, so a non-empty length marks the
        // screen as loaded.
        idleUntil(() -> date.length() > 0);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vipDateFromUserCenter() throws Exception {
        SharedPreferencesUtil.instanseShareUtil().setUserIdStr(app, "7");
        // 2023-11-15 12:00 UTC: the same day in every common time zone
        assertEquals("会员日期：2023-11-15", text(openSet("1700049600"), R.id.vip_end_time_text));
        assertEquals("7", TestServer.last("api/v1.user/center").form("uid"));
        // vip_time 0 shows the permanent-member label instead of a date.
        assertEquals("会员日期：永久会员", text(openSet("0"), R.id.vip_end_time_text));
    }

    @Test
    public void clearCacheAndLinks() throws Exception {
        // Puts one empty file in each folder the clear button must empty: the camera picture
        // folder and the folder FileUtil.createCarLuBanMethod returns.
        File pic = new File(FileUtil.createCameraPicFile("a.jpg"));
        File zip = new File(FileUtil.createCarLuBanMethod(), "b.jpg");
        new FileOutputStream(pic).close();
        new FileOutputStream(zip).close();
        SetActivity activity = openSet("0");
        activity.findViewById(R.id.clear_cache_text).performClick();
        // A single tap must delete both files.
        assertFalse(pic.exists() || zip.exists());

        activity.findViewById(R.id.yhxy_text_btn).performClick();
        // The agreement and privacy links both open WebActivity with name and url extras.
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("name"));
        assertEquals("http://ocr.scan-vendor.example/agreement", page.getStringExtra("url"));
        idleFor(1100);
        activity.findViewById(R.id.ysxy_text_btn).performClick();
        page = nextStarted();
        assertEquals("隐私政策", page.getStringExtra("name"));
        assertEquals("http://ocr.scan-vendor.example/privacy_policy", page.getStringExtra("url"));
        idleFor(1100);
        activity.findViewById(R.id.about_us_text).performClick();
        // About us receives the service string from the user-center reply as its extra.
        assertEquals("QQ 12345", nextStarted().getStringExtra("service"));
    }

    @Test
    public void boughtVipShowsVipLayout() throws Exception {
        SetActivity activity = openSet("0");
        assertEquals(View.GONE, activity.findViewById(R.id.vip_content_layout).getVisibility());
        // The flag is stored before the event is posted, so the screen finds it set when it
        // handles the event.
        SharedPreferencesUtil.instanseShareUtil().setVipCanUsed(app, true);
        EventBus.getDefault().post(new VipBuyEvent());
        // Checked right after post with no idling, since EventBus by default delivers to
        // subscribers on the posting thread.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_content_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.not_vip_layout).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndCopiesService() {
        AboutUsActivity activity = launch(AboutUsActivity.class,
                new Intent(app, AboutUsActivity.class).putExtra("service", "QQ 12345"));
        assertEquals("V1.0.0", text(activity, R.id.version_text_view));
        activity.findViewById(R.id.kefu_click_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the customer-service row copies the service extra to the clipboard as its first
        // item.
        assertEquals("QQ 12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webPageLoadsUrlUnderName() {
        WebActivity activity = launch(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", "http://127.0.0.1/agreement").putExtra("name", "用户协议"));
        assertEquals("用户协议", text(activity, R.id.web_title_text));
        WebView web = activity.findViewById(R.id.web_view);
        // Robolectric's WebView shadow records the requested URL rather than fetching it, so the
        // check reads it back from there.
        assertEquals("http://127.0.0.1/agreement", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.web_back_image).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the VIP purchase screen and the payment web page it opens. setUp registers the test on
 * EventBus so onVipBuy and onClose count VipBuyEvent and CloseDialogEvent posts; it also stores
 * user "u1" and queues two plans. tearDown unregisters so counts and subscriptions do not carry
 * over between tests. launchWithPlans waits for both plan rows. launchPay starts
 * WxH5WebViewActivity on a canned order whose data URL points back at the pay path answered on
 * TestServer.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.event.CloseDialogEvent;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class VipBuyActivityTest extends AppTest {
    /**
     * Plan 7 has is_recommend 1, so it starts selected and is the package_id ordered; plan 5 does
     * not.
     */
    private static final String PLANS = "{\"error\":0,\"data\":[{\"id\":5,\"title\":\"月\",\"money\":\"9.9\",\"desc\":\"a\",\"is_recommend\":0},"
            + "{\"id\":7,\"title\":\"年\",\"money\":\"59\",\"desc\":\"b\",\"is_recommend\":1}]}";
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.instanseShareUtil();
    /**
     * Counted by the subscriber methods below and polled by the tests.
     */
    private int vipEvents;
    private int closeEvents;

    @Subscribe
    public void onVipBuy(VipBuyEvent event) {
        vipEvents++;
    }

    @Subscribe
    public void onClose(CloseDialogEvent event) {
        closeEvents++;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        prefs.setUserIdStr(app, "u1");
        TestServer.answer("api/v1.user/pay_package", PLANS);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * A row counts as chosen when its item_content_layout is in the selected state.
     */
    private static boolean selected(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.item_content_layout).isSelected();
    }

    private VipBuyActivity launchWithPlans() throws Exception {
        VipBuyActivity activity = launch(VipBuyActivity.class);
        ListView list = activity.findViewById(R.id.vip_taocan_list_view);
        idleUntil(() -> list.getChildCount() == 2);
        return activity;
    }

    @Test
    public void plansShowRecommendedSelectedAndTapSelectsOnlyOne() throws Exception {
        ListView list = launchWithPlans().findViewById(R.id.vip_taocan_list_view);
        assertEquals("59", ((TextView) list.getChildAt(1).findViewById(R.id.vip_price_text)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.vip_tuijian_img).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.vip_tuijian_img).getVisibility());
        assertTrue(selected(list, 1));
        assertFalse(selected(list, 0));

        // Tapping row 0 moves the selection to it and clears row 1, so exactly one row is
        // selected.
        list.getChildAt(0).findViewById(R.id.item_content_layout).performClick();
        idleUntil(() -> selected(list, 0));
        assertFalse(selected(list, 1));
    }

    @Test
    public void buyOrdersPlanWithChannelAndOpensPayPage() throws Exception {
        // The whole order reply, not only its data URL, is passed on as the pay page's "data"
        // extra.
        String order = "{\"error\":0,\"pay_platform\":1,\"data\":\"http://127.0.0.1/pay\"}";
        TestServer.answer("api/v1.payinfo/paynew", order);
        VipBuyActivity activity = launchWithPlans();
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] started = new Intent[1];

        // The zfb button orders with pay_channel_type "12".
        activity.findViewById(R.id.zfb_pay_btn).performClick();
        idleUntil(() -> (started[0] = nextStarted()) != null);
        TestServer.Request request = TestServer.last("api/v1.payinfo/paynew");
        assertEquals("u1", request.form("uid"));
        assertEquals("7", request.form("package_id"));
        assertEquals("12", request.form("pay_channel_type"));
        assertEquals(WxH5WebViewActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(order, started[0].getStringExtra("data"));
        assertEquals("12", started[0].getStringExtra("pay_channel_type"));
        // A dialog stays up while paying and is closed only by a CloseDialogEvent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        EventBus.getDefault().post(new CloseDialogEvent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        idleFor(1100);
        activity.findViewById(R.id.wx_pay_btn).performClick();
        idleUntil(() -> (started[0] = nextStarted()) != null);
        // The wx button uses a different channel, and the started page gets the same channel as
        // the order request.
        assertNotEquals("12", started[0].getStringExtra("pay_channel_type"));
        assertEquals(started[0].getStringExtra("pay_channel_type"),
                TestServer.last("api/v1.payinfo/paynew").form("pay_channel_type"));
    }

    @Test
    public void returnFromUnpaidOrderLeavesNotVipAndPostsVipBuyEvent() throws Exception {
        // Stored as VIP first so the test can see the check_vip reply overwrite the flag.
        prefs.setVipCanUsed(app, true);
        TestServer.answer("api/v1.user/check_vip", "{\"error\":0,\"data\":{\"is_charge\":1,\"is_vip\":0}}");
        VipBuyActivity activity = launchWithPlans();

        // Calling onRestart directly makes the screen re-check VIP. It must store is_vip 0 as
        // false and is_charge 1, then post exactly one VipBuyEvent.
        activity.onRestart();
        idleUntil(() -> vipEvents == 1);
        assertEquals("u1", TestServer.last("api/v1.user/check_vip").form("uid"));
        assertFalse(prefs.getVipCanUsed(app));
        assertEquals(1, prefs.getIsCharge(app));
    }

    /**
     * The tscan.base_url property plus "pay" resolves to the path answered just above, and channel
     * becomes the pay_channel_type extra.
     */
    private WxH5WebViewActivity launchPay(String body, String channel) {
        TestServer.answer("pay", body);
        Intent intent = new Intent(app, WxH5WebViewActivity.class)
                .putExtra("data", "{\"error\":0,\"data\":\"" + System.getProperty("tscan.base_url") + "pay\"}")
                .putExtra("pay_channel_type", channel);
        return launch(WxH5WebViewActivity.class, intent);
    }

    @Test
    public void payPageTnIsLoadedForWeChatAndViewedForAlipay() throws Exception {
        String page = "http://127.0.0.1/h5?a=1&b=2";
        String body = "x=1&tn=" + URLEncoder.encode(page, StandardCharsets.UTF_8) + "&y=2";
        // Channel "1" loads the tn page inside the WebView; channel "12" instead hands it to
        // ACTION_VIEW.
        WebView webView = launchPay(body, "1").findViewById(R.id.vqs_webview_activity_wv);
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        launchPay(body, "12");
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(page, started[0].getDataString());
    }

    @Test
    public void weixinWithoutAppToastsAndFinishes() throws Exception {
        // Makes startActivity throw when no installed activity can handle the intent, as the
        // weixin: link below needs.
        shadowOf(app).checkActivities(true);
        // A body without tn makes the page post one CloseDialogEvent but stay open.
        WxH5WebViewActivity activity = launchPay("no pay link", "1");
        idleUntil(() -> closeEvents == 1);
        assertFalse(activity.isFinishing());

        WebView webView = activity.findViewById(R.id.vqs_webview_activity_wv);
        // The client claims the link by returning true. Since nothing can open it, the page toasts
        // and finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("未安装App", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

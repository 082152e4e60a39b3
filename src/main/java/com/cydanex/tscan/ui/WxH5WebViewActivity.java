/*
 * Loads a payment flow in a WebView from an order JSON passed in the intent and hands payment-app
 * links to external apps. initView reads the extras "data" and "pay_channel_type", sets isZFB for
 * channel "12" and iswx otherwise, and passes the JSON's "data" URL to loadurl. loadurl fetches
 * that URL, extracts the tn= parameter from the response text, URL-decodes it, then either loads
 * it in the WebView with a Referer header (iswx) or opens it with an ACTION_VIEW intent.
 * CloseDialogEvent is posted before most hand-offs and on failures so a listener can hide its
 * loading dialog. onRestart finishes the activity when either channel flag is set.
 */
package com.cydanex.tscan.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydanex.tscan.event.CloseDialogEvent;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付H5界面
 */
public class WxH5WebViewActivity extends Activity {
    private final String TAG = WxH5WebViewActivity.class.getName();
    private WebView webView;
    /**
     * Only one of the two flags is set, and only after the order JSON parses; onRestart and
     * loadurl branch on them.
     */
    private boolean iswx;
    private boolean isZFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtil.getIdByName(this, "layout", "vqs_webview_wx_activity"));
        initView();
    }

    private void initView() {
        webView = ViewUtil.find(this, "id", "vqs_webview_activity_wv");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "---------------->>>>>>>>>>>>>>>>>>>支付url:" + url);
                // If no app handles the scheme, startActivity throws ActivityNotFoundException;
                // the catch shows a toast and closes the page.
                if (url.startsWith("weixin://wap/pay?")) {
                    //打开外部应用前关闭加载框
                    try {
                        EventBus.getDefault().post(new CloseDialogEvent());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        EventBus.getDefault().post(new CloseDialogEvent());
                        LogUtil.i(TAG, "未安装App" + e.getMessage());
                        ToastUtil.show(WxH5WebViewActivity.this, "未安装App");
                        finish();
                    }
                    return true;
                } else if (url.startsWith("alipays://platformapi")) {
                    try {
                        EventBus.getDefault().post(new CloseDialogEvent());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        EventBus.getDefault().post(new CloseDialogEvent());
                        LogUtil.i(TAG, "未安装App" + e.getMessage());
                        ToastUtil.show(WxH5WebViewActivity.this, "未安装App");
                        finish();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    //调起拨号
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("https://mclient.alipay")) {
                    EventBus.getDefault().post(new CloseDialogEvent());
                    //当网址是这样的时候，跳转到支付宝的时候  在次交给loadUrl 进行loadUrl
                    webView.loadUrl(url);
                    return true;
                } else {
                    loadurl(url);
                    return true;
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        Intent intent = getIntent();
        String orderResult = intent.getStringExtra("data");
        String payChannelType = intent.getStringExtra("pay_channel_type");
        //返回类型数据
        Log.e("result1_", orderResult);

        try {
            JSONObject jsonObject = new JSONObject(orderResult);
            String payUrl = jsonObject.optString("data");
            LogUtil.i("url", "支付平台:" + jsonObject.optInt("pay_platform"));
            // Any value other than "12" is treated as the iswx channel.
            if (payChannelType.equals("12")) {//zfb
                isZFB = true;

            } else {//wx
                iswx = true;

            }
            Log.e("result2_", payUrl);
            // Loading begins only after a flag is set, so the callback's iswx branch sees the
            // chosen channel.
            loadurl(payUrl);
        } catch (JSONException e) {
            e.printStackTrace();

        }



    }

    private void loadurl(final String result) {
        HttpUtil.Get(result, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "支付加载url结果:" + result);
                // Takes the text after the first "tn=" up to the next "&": "...?tn=abc%3A1&x=2"
                // gives "abc%3A1", which decodes to "abc:1".
                if (result.contains("tn=")) {
                    int tnindex = result.indexOf("tn=");
                    String url = result.substring(tnindex + 3);
                    int andindex = url.indexOf("&");
                    // With no "&", the rest of the response after "tn=" is used whole.
                    if (andindex >= 0) {
                        url = url.substring(0, andindex);
                    }
                    try {
                        String decodedUrl = URLDecoder.decode(url, "UTF-8");
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://vendor.example");
                        if (iswx) {
                            webView.loadUrl(decodedUrl, extraHeaders);
                        } else {
                            EventBus.getDefault().post(new CloseDialogEvent());
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(decodedUrl));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e2) {
                                ToastUtil.show(WxH5WebViewActivity.this, "未安装支付宝");
                                finish();
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        EventBus.getDefault().post(new CloseDialogEvent());
                        Log.i(TAG, "---->>>>" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A response without "tn=" only closes the dialog; the page stays open.
                    EventBus.getDefault().post(new CloseDialogEvent());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                EventBus.getDefault().post(new CloseDialogEvent());
                LogUtil.i(TAG, "支付加载Api异常:" + ex.getMessage());
                // Request failures close both the dialog and this activity.
                finish();
            }
        });
    }


    @Override
    protected void onRestart() {
        // Restart happens on return from the external app; a set channel flag ends the payment
        // page, while if parsing failed and neither flag is set the page stays.
        if (iswx) {
            finish();
        } else if (isZFB) {
            finish();
        }
        super.onRestart();

    }
}

/*
 * Shows a page in an embedded WebView under a title bar, and the back icon closes the screen.
 */
package com.cydanex.tscan.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.util.ViewUtil;

/**
 * 网页：协议、隐私政策（extra "url"、"name"）
 */
public class WebActivity extends BaseActivity {

    private ImageView mBackImg;
    private TextView mTitleText;
    private WebView mWebView;

    @Override
    public int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        mBackImg = ViewUtil.find(this, R.id.web_back_image);
        mTitleText = ViewUtil.find(this, R.id.web_title_text);
        mWebView = ViewUtil.find(this, R.id.web_view);

        mTitleText.setText(getIntent().getStringExtra("name"));
        // A plain WebViewClient keeps links clicked inside the page in this WebView instead of
        // handing them to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        // No WebSettings are changed, so JavaScript stays at the WebView default, which is off.
        mWebView.loadUrl(getIntent().getStringExtra("url"));

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

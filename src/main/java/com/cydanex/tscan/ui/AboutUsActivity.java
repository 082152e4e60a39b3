/*
 * Shows an about screen with the app version, prefixed with V, and three texts taken from the
 * launching Intent's string extras: description, partner and service. getLayout() names the
 * layout, and initView() looks up its views by id, so that layout must contain every id used
 * there. Tapping the service row copies the service text to the clipboard. Tapping the rating row
 * opens a store page chosen by device brand and falls back to AppMarketUtils.gotoMarket for any
 * other brand.
 */
package com.cydanex.tscan.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.util.ActivityUtil;
import com.cydanex.tscan.util.AppMarketUtils;
import com.cydanex.tscan.util.DeviceUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.VersionCodeUtil;
import com.cydanex.tscan.util.ViewUtil;

public class AboutUsActivity extends BaseActivity {

    private ImageView mFinishImg;
    private LinearLayout mKeFuClickLayout;
    private LinearLayout mDaFenGuLiLayout;
    private TextView mMiaoShuText;
    private TextView mVersionText;
    private TextView mHeZuoText;
    private TextView mKeFuText;

    @Override
    public void initView() {
        Intent intent = getIntent();
        // These are final because the click listeners use them later; a missing extra gives null,
        // and setText then shows an empty string.
        final String productIntroduction = intent.getStringExtra("productIntroduction");
        final String partner = intent.getStringExtra("partner");
        final String service = intent.getStringExtra("service");
        mFinishImg = ViewUtil.find(this, R.id.about_finish_image);
        mKeFuClickLayout = ViewUtil.find(this, R.id.kefu_click_layout);
        mMiaoShuText = ViewUtil.find(this, R.id.miaoshu_text);
        mDaFenGuLiLayout = ViewUtil.find(this, R.id.dafen_guli_layout);

        mVersionText = ViewUtil.find(this, R.id.version_text_view);
        mHeZuoText = ViewUtil.find(this, R.id.hezuo_text_view);
        mKeFuText = ViewUtil.find(this, R.id.kefu_text_view);

        // For example, a version name of 1.2.0 is displayed as V1.2.0.
        mVersionText.setText(String.format("V%s", VersionCodeUtil.getVersionNameUtil(this)));
        mMiaoShuText.setText(productIntroduction);
        mHeZuoText.setText(partner);
        mKeFuText.setText(service);

        mFinishImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        mKeFuClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows first, whatever happens next; any exception from the clipboard
                // steps is caught and only printed.
                ToastUtil.show(AboutUsActivity.this, "客服QQ已复制到剪切板!");
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The copied text is the same service extra shown in mKeFuText, under the clip
                    // label tscan.
                    ClipData data = ClipData.newPlainText("tscan", service);
                    clipboardManager.setPrimaryClip(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDaFenGuLiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPingJiaMethod();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_about_us;
    }

    private void jumpPingJiaMethod() {
        // Brands are matched with case-sensitive equals, so Huawei matches but HUAWEI falls
        // through to the last branch.
        final String brand = DeviceUtil.getDeviceBrand();
        if (brand.equals("Huawei") || brand.equals("HONOR")) {
            // Each branch passes this app's own package name and a store package to
            // ActivityUtil.launchAppDetail; HONOR devices share the Huawei store.
            ActivityUtil.launchAppDetail(this, getPackageName(), "com.huawei.appmarket");
        } else if (brand.equals("Xiaomi")) {
            ActivityUtil.launchAppDetail(this, getPackageName(), "com.xiaomi.market");
        } else if (brand.equals("OPPO")) {
            ActivityUtil.launchAppDetail(this, getPackageName(), "com.oppo.market");
        } else if (brand.equals("VIVO")) {
            ActivityUtil.launchAppDetail(this, getPackageName(), "com.bbk.appstore");
        } else {
            // Any other brand, including a known brand spelled with different letter case, uses
            // the generic market route.
            AppMarketUtils.gotoMarket(this);
        }
    }

}

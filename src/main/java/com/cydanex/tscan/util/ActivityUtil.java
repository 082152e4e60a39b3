package com.cydanex.tscan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydanex.tscan.util.http.OtherUtil;

public class ActivityUtil {

    /**
     * Opens the app's page in the market marketPackage, or in any market when it is empty.
     */
    public static void launchAppDetail(Context context, String appPackage, String marketPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            if (OtherUtil.isNotEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, "未找到应用市场");
        }
    }
}

/*
 * Opens this app's own store page; the empty market lets any installed market handle it.
 */
package com.cydanex.tscan.util;

import android.content.Context;

public class AppMarketUtils {

    public static void gotoMarket(Context context) {
        ActivityUtil.launchAppDetail(context, context.getPackageName(), "");
    }
}

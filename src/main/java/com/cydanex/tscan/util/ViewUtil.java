/*
 * Thin findViewById wrappers that cast the result to the type the caller assigns it to, plus a
 * lookup of a view id by its resource type and name in this package.
 */
package com.cydanex.tscan.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ViewUtil {

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Finds a view by its resource name, for example ("id", "vqs_webview_activity_wv").
     */
    public static <T extends View> T find(Activity activity, String type, String name) {
        return find(activity, getIdByName(activity, type, name));
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in this package.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

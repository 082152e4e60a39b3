/*
 * Lazily created single instance holding the spinner Dialog that screens show during requests and
 * close with cancle.
 */
package com.cydanex.tscan.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.cydanex.tscan.R;
import com.cydanex.tscan.util.http.OtherUtil;

/**
 * Shared loading spinner; each showDialog builds a new Dialog into the field.
 */
public class LoadingDialog {
    private Dialog dialog;

    private static LoadingDialog loadingDialog;

    public static LoadingDialog newInstance() {
        if (loadingDialog == null) {
            synchronized (LoadingDialog.class) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
            }
        }
        return loadingDialog;
    }

    public void showDialog(Activity context, boolean cancelable) {
        // Each call replaces the field, so cancle closes only the dialog shown last; an earlier
        // one still on screen stays open.
        dialog = new Dialog(context, R.style.style_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(cancelable);
        // A touch outside never closes it; when cancelable is true, only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void cancle() {
        if (OtherUtil.isNotEmpty(dialog)) {
            dialog.cancel();
        }
    }
}

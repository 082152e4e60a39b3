/*
 * Shows a full-width, centred agree/decline dialog and reports the choice on the default EventBus
 * as a YinSiEvent: true for agree, false for decline, Back, tapping outside or cancle(). Callers
 * get the one shared instance from newInstance(). Each showDialog() call builds a new Dialog on
 * the given activity, stores it in the field and shows it. cancle() acts on whichever dialog was
 * built last.
 */
package com.cydanex.tscan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.event.YinSiEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class YinSiXieYiDialog {

    /**
     * Replaced on every showDialog() call; the click listeners read this field when a click
     * happens, not when they are created.
     */
    private Dialog dialog;
    private static YinSiXieYiDialog yinSiXieYiDialog;

    /**
     * The null check is repeated inside the lock, so two threads that both pass the first check
     * still create only one instance.
     */
    public static YinSiXieYiDialog newInstance() {
        if (yinSiXieYiDialog == null) {
            synchronized (YinSiXieYiDialog.class) {
                if (yinSiXieYiDialog == null) {
                    yinSiXieYiDialog = new YinSiXieYiDialog();
                }
            }
        }
        return yinSiXieYiDialog;
    }

    /**
     * Each button posts its result before dismissing, and dismiss() does not trigger the cancel
     * listener, so each click posts exactly one event.
     */
    private void initDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.style_dialog);
        dialog.setContentView(R.layout.dialog_yinsi_xieyi);
        TextView tongyiTextBtn = dialog.findViewById(R.id.tongyi_text_btn);
        TextView notTongyiTextBtn = dialog.findViewById(R.id.not_tongyi_text_btn);
        notTongyiTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new YinSiEvent(false));
                dialog.dismiss();
            }
        });
        tongyiTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new YinSiEvent(true));
                dialog.dismiss();
            }
        });
        // Runs only on cancel (tap outside, Back or cancle()), not after either button's dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventBus.getDefault().post(new YinSiEvent(false));
            }
        });
        // Layout parameters are applied after setContentView, so the dialog spans the screen
        // width, takes its height from the content and sits centred.
        Window window = dialog.getWindow();
        // Tapping outside cancels the dialog, and so posts false.
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    public void showDialog(Activity activity) {
        // A new dialog is built on every call, so the activity passed here is the one the dialog
        // attaches to.
        initDialog(activity);
        dialog.show();
    }

    public void cancle() {
        // Uses cancel rather than dismiss, so the cancel listener runs and posts false, the same
        // as pressing Back.
        if (OtherUtil.isNotEmpty(dialog)) dialog.cancel();
    }
}

/*
 * Shows a picture-error notice whose single acknowledge button closes it and posts PicErrorEvent
 * on the default EventBus. newInstance hands out one shared instance, and each showDialog rebuilds
 * the Dialog on the given Activity before showing it. Outside touches do not close it, so the
 * button or a back press are the ways out, and cancle closes the latest built dialog.
 */
package com.cydanex.tscan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.event.PicErrorEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class PicErrorDialog {
    private Dialog dialog;
    private TextView knowDialogBtn;

    private static PicErrorDialog picErrorDialog;

    public static PicErrorDialog newInstance(){
        if(picErrorDialog==null){
            synchronized (PicErrorDialog.class){
                if(picErrorDialog==null){
                    picErrorDialog=new PicErrorDialog();
                }
            }
        }
        return picErrorDialog;
    }

    private void initDialog(final Activity context) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_pic_error);
        // The field is reassigned on every build, so it always points at the button of the latest
        // dialog.
        knowDialogBtn = dialog.findViewById(R.id.know_watch_btn);
        knowDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出
                dialog.dismiss();
                EventBus.getDefault().post(new PicErrorEvent());
            }
        });

        //查找window
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 宽度
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        //设置窗体高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        //将属性设置给窗体

    }
    //显示
    public   void showDialog(Activity context){
        initDialog(context);
        // initDialog must run first because it creates the Dialog shown here.
        dialog.show();
    }

    //取消显示
    public void cancle(){
        if(OtherUtil.isNotEmpty(dialog)){
            dialog.cancel();
        }
    }

}

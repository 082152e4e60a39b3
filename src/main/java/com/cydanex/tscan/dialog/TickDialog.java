/*
 * Shows a notice with one button that closes it and posts WatchTickEvent on the default EventBus.
 * newInstance hands out a shared instance, and each showDialog builds a new centred, full-width
 * Dialog on the given Activity. cancle closes the latest one, and outside touches do not close it.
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
import com.cydanex.tscan.event.WatchTickEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class TickDialog {
    private Dialog dialog;
    private TextView mToWatchBtn;

    private static TickDialog tickDialog;

    public static TickDialog newInstance(){
        if(tickDialog==null){
            synchronized (TickDialog.class){
                if(tickDialog==null){
                    tickDialog=new TickDialog();
                }
            }
        }
        return tickDialog;
    }

    private void initDialog(final Activity context) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_ticking);
        mToWatchBtn = dialog.findViewById(R.id.to_watch_btn);
        mToWatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出
                dialog.dismiss();
                // Subscribers get this event only after dismiss is called, and only through this
                // button, not through a back press or cancle.
                EventBus.getDefault().post(new WatchTickEvent());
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
        dialog.show();
    }

    //取消显示
    public void cancle(){
        if(OtherUtil.isNotEmpty(dialog)){
            // Before the first showDialog the field is null; after that it is the most recent
            // Dialog, even if that one is already closed.
            dialog.cancel();
        }
    }

}

/*
 * Shows a login-failure popup whose button lets the user switch to another sign-in route by
 * posting LoginOtherWayEvent on the default EventBus. One shared instance comes from newInstance.
 * Each showDialog builds a fresh Dialog on the given Activity, so cancle acts only on the most
 * recently built one. The dialog spans the screen width, sits centred and closes on an outside
 * touch.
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
import com.cydanex.tscan.event.LoginOtherWayEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginErrorDialog {
    private Dialog dialog;

    private static LoginErrorDialog loginErrorDialog;

    /**
     * Double-checked locking: the lock is taken only while the shared instance is still null.
     */
    public static LoginErrorDialog newInstance(){
        if(loginErrorDialog==null){
            synchronized (LoginErrorDialog.class){
                if(loginErrorDialog==null){
                    loginErrorDialog=new LoginErrorDialog();
                }
            }
        }
        return loginErrorDialog;
    }

    private void initDialog(final Activity context,String errorMsg) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_login_error);

        TextView errorMsgTxt   =dialog.findViewById(R.id.error_msg_text);
        // When errorMsg is empty, the TextView keeps whatever text the layout gives it.
        if(OtherUtil.isNotEmpty(errorMsg)){
            errorMsgTxt.setText(errorMsg);
        }

        TextView loginWithOtherBtn = dialog.findViewById(R.id.to_login_with_other);
        loginWithOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出
                dialog.dismiss();
                // The event is posted after dismiss is called, and only from this button, not when
                // the dialog is closed by touch or back press.
                EventBus.getDefault().post(new LoginOtherWayEvent());
            }
        });

        //查找window
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 宽度
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        //设置窗体高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        //将属性设置给窗体
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

    }
    //显示
    public   void showDialog(Activity context,String errorMsg){
        initDialog(context,errorMsg);
        dialog.show();
    }

    //取消显示
    public void cancle(){
        // dialog is null until the first showDialog. Cancelling runs the cancel listener set in
        // initDialog, which does nothing.
        if(OtherUtil.isNotEmpty(dialog)){
            dialog.cancel();
        }
    }

}

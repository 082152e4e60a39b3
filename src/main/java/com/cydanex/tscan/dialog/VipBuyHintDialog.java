/*
 * VIP prompt with two buttons: a buy button that posts VipBuyDiaogEvent on the default EventBus
 * and then closes, and a cancel button that only closes. The message depends on isVipFalg. Each
 * showDialog builds a new centred, full-width Dialog on the given Activity for the one shared
 * instance from newInstance. Outside touches close it.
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
import com.cydanex.tscan.event.VipBuyDiaogEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class VipBuyHintDialog {
    private Dialog dialog;

    private static VipBuyHintDialog vipBuyHintDialog;

    public static VipBuyHintDialog newInstance(){
        if(vipBuyHintDialog==null){
            synchronized (VipBuyHintDialog.class){
                if(vipBuyHintDialog==null){
                    vipBuyHintDialog=new VipBuyHintDialog();
                }
            }
        }
        return vipBuyHintDialog;
    }

    private void initDialog(final Activity context, boolean isVipFalg) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_buy_vip);
        TextView toBuyVip = dialog.findViewById(R.id.vip_buy_text);
        // true shows the message for a user who is not a VIP yet, and false the message for an
        // expired VIP. The flag is used as given, with no other check.
        toBuyVip.setText(isVipFalg?"您还是不是VIP用户，请充值VIP以后使用!":"您的VIP已到期，请续费后使用!");
        dialog.findViewById(R.id.to_buy_vip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出
                EventBus.getDefault().post(new VipBuyDiaogEvent());
                // Here the event is posted before dismiss, the reverse of the order used by the
                // buttons in the other dialogs.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancle_buy_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //查找window
        Window dialogWindow = dialog.getWindow();
        // Unlike the dialogs that block outside touches, this one is cancelled by an outside
        // touch.
        dialog.setCanceledOnTouchOutside(true);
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
    public   void showDialog(Activity context,boolean isVipFalg){
        initDialog(context,isVipFalg);
        dialog.show();
    }

    //取消显示
    public void cancle(){
        if(OtherUtil.isNotEmpty(dialog)){
            dialog.cancel();
        }
    }

}

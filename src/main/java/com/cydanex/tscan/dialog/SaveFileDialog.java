/*
 * Bottom sheet with three buttons: the one with id txt_file_btn posts SaveFileEvent(1), the one
 * with id pdf_file_btn posts SaveFileEvent(2), and the third only closes the sheet. newInstance
 * shares one instance. showDialog rebuilds the Dialog on the given Activity and docks it at the
 * bottom at full width. Outside touches are ignored, so a button or a back press ends it.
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
import com.cydanex.tscan.event.SaveFileEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class SaveFileDialog {
    private Dialog dialog;
    private TextView mCancleTextBtn;
    private TextView textFileBtn;
    private TextView textPdfBtn;

    private static SaveFileDialog saveFileDialog;

    public static SaveFileDialog newInstance(){
        if(saveFileDialog==null){
            synchronized (SaveFileDialog.class){
                if(saveFileDialog==null){
                    saveFileDialog=new SaveFileDialog();
                }
            }
        }
        return saveFileDialog;
    }

    private void initDialog(final Activity context) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_save_file);
        textFileBtn   = dialog.findViewById(R.id.txt_file_btn);
        textPdfBtn    = dialog.findViewById(R.id.pdf_file_btn);
        mCancleTextBtn = dialog.findViewById(R.id.quxiao_text_btn);

        mCancleTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses cancel rather than dismiss. With no cancel listener set, the visible
                // result is the same, and the event is posted after the close call.
                dialog.cancel();
                EventBus.getDefault().post(new SaveFileEvent(1));

            }
        });

        textPdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Subscribers tell the two buttons apart only by this value, so it must stay
                // different from the 1 posted above.
                EventBus.getDefault().post(new SaveFileEvent(2));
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
        lp.gravity = Gravity.BOTTOM;
        // Applying the edited params is what gives the window its full width and bottom placement.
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
            dialog.cancel();
        }
    }

}

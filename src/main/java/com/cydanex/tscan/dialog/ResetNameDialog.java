/*
 * Rename prompt with an input pre-filled with the current name, a clear icon, a cancel button and
 * a confirm button. The confirm button posts ResetImageNameEvent with the new text on the default
 * EventBus. newInstance returns one shared instance, and showDialog rebuilds all views on the
 * given Activity each time, so the view fields always belong to the latest dialog. A text watcher
 * shows the clear icon only while the input holds text.
 */
package com.cydanex.tscan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.event.ResetImageNameEvent;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class ResetNameDialog {
    private Dialog dialog;
    private TextView mCancleTextBtn;
    private TextView mSureTextBtn;
    private EditText mEditTextInput;
    private ImageView mCancleInputImg;

    private static ResetNameDialog resetNameDialog;

    public static ResetNameDialog newInstance(){
        if(resetNameDialog==null){
            synchronized (ResetNameDialog.class){
                if(resetNameDialog==null){
                    resetNameDialog=new ResetNameDialog();
                }
            }
        }
        return resetNameDialog;
    }

    private void initDialog(final Activity context,String oldName) {
        //创建dialog
        dialog = new Dialog(context, R.style.style_dialog);
        //填充布局
        dialog.setContentView(R.layout.dialog_reset_name);
        mCancleInputImg = dialog.findViewById(R.id.cancle_input_btn);
        mEditTextInput = dialog.findViewById(R.id.reset_name_input);
        // This setText runs before the watcher is added further down. So for the pre-filled name,
        // the clear icon keeps the visibility the layout gives it until the first edit.
        mEditTextInput.setText(oldName);
        mCancleTextBtn = dialog.findViewById(R.id.cancle_reset_btn);
        mSureTextBtn   = dialog.findViewById(R.id.sure_reset_btn);
        mCancleTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        mCancleInputImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires afterTextChanged with length 0, which hides this icon.
                mEditTextInput.setText("");
            }
        });

        mSureTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the check. An empty entry therefore closes the prompt,
                // shows a toast asking for a new file name and posts nothing.
                dialog.dismiss();
                String retext = mEditTextInput.getText().toString();
                if(OtherUtil.isEmpty(retext)){
                    ToastUtil.show(context,"请输入新的文件名！");
                }else{
                    // The text goes out exactly as typed, with no trimming in this method.
                    EventBus.getDefault().post(new ResetImageNameEvent(retext));
                }
            }
        });

        mEditTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing one letter into an empty box gives length 1 and shows the icon;
                // deleting it gives 0 and hides the icon with GONE, so it takes no space.
                int textLen = editable.length();
                mCancleInputImg.setVisibility(textLen>0?View.VISIBLE:View.GONE);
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
    public   void showDialog(Activity context,String oldName){
        initDialog(context,oldName);
        dialog.show();
    }

    //取消显示
    public void cancle(){
        if(OtherUtil.isNotEmpty(dialog)){
            dialog.cancel();
        }
    }

}

/*
 * Update prompt with three states on one Dialog: a download button, then a progress bar, then an
 * install button. The download button posts DownApkEvent(0) with the APK URL and version, and the
 * install button posts DownApkEvent(4) with the version. downingShowMethod, setProgressMethod and
 * downedShowMethod switch between these states and act only while the dialog is showing. Type 1
 * keeps the dialog open against outside touches and the back key. The single shared instance from
 * newInstance is rebuilt on each showDialog.
 */
package com.cydanex.tscan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.event.DownApkEvent;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;

public class VerisonUpdateDialog {
    private Dialog dialog;
    private TextView mClickBtn;
    private ProgressBar mProgressBar;
    private RelativeLayout mProgressBarLayout;
    private TextView mProgressText;
    private TextView mInstallBtn;
    private TextView mVersionInfo;

    private static VerisonUpdateDialog verisonUpdateDialog;

    public static VerisonUpdateDialog newInstance(){
        if(verisonUpdateDialog==null){
            synchronized (LoadingDialog.class){
                if(verisonUpdateDialog==null){
                    verisonUpdateDialog = new VerisonUpdateDialog();
                }
            }
        }

        return verisonUpdateDialog;
    }

    private void initDialog(Activity activity, int type, final String apkUrl, String versionInfo, int version) {
        dialog = new Dialog(activity, R.style.style_dialog);
        dialog.setContentView(R.layout.dialog_version_update);
        mClickBtn = dialog.findViewById(R.id.shengji_text_view);
        mProgressBarLayout = dialog.findViewById(R.id.progress_bar_layout);
        mProgressBar = dialog.findViewById(R.id.download_progress);
        // Every build starts in the first state: progress 0, the progress layout and install
        // button hidden, and the download button shown.
        mProgressBar.setProgress(0);
        mProgressText= dialog.findViewById(R.id.text_progress);
        mInstallBtn = dialog.findViewById(R.id.install_apk_btn);
        mVersionInfo = dialog.findViewById(R.id.version_info_show);
        mVersionInfo.setText(versionInfo);
        mProgressBarLayout.setVisibility(View.GONE);
        mClickBtn.setVisibility(View.VISIBLE);
        mInstallBtn.setVisibility(View.GONE);

        //强制更新
        if(type==1){
            // Forced update (type 1): outside touches are ignored and the key listener swallows
            // the back key, so the dialog stays until code calls cancle.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes both the press and the release of back. Other
                        // keys return false and get default handling.
                        return true;
                    }
                    return false;
                }
            });
        }else{
            // Any type other than 1 lets an outside touch cancel the dialog.
            dialog.setCanceledOnTouchOutside(true);
        }

        //点击下载
        mClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apkUrl and version are captured from this build's arguments, so a later
                // showDialog builds new listeners with new values.
                DownApkEvent downApkEvent = new DownApkEvent(0);
                downApkEvent.setApkUrl(apkUrl);
                downApkEvent.setUrlVersion(version);
                EventBus.getDefault().post(downApkEvent);
            }
        });

        //安装APK
        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No URL is attached here; only the version goes with this event.
                DownApkEvent downApkEvent = new DownApkEvent(4);
                downApkEvent.setUrlVersion(version);
                EventBus.getDefault().post(downApkEvent);
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 宽度
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;

        //设置窗体高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public void downingShowMethod(){
        if(OtherUtil.isNotEmpty(dialog)){
            // Updates are dropped while the dialog is not showing, such as after it was cancelled.
            if(dialog.isShowing()){
                mProgressBarLayout.setVisibility(View.VISIBLE);
                mClickBtn.setVisibility(View.GONE);
                mInstallBtn.setVisibility(View.GONE);
            }
        }
    }

    public void downedShowMethod(){
        if(OtherUtil.isNotEmpty(dialog)){
            if(dialog.isShowing()){
                mProgressBarLayout.setVisibility(View.GONE);
                mClickBtn.setVisibility(View.GONE);
                mInstallBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProgressMethod(int progress){
        if(OtherUtil.isNotEmpty(dialog)){
            if(dialog.isShowing()){
                mProgressBar.setProgress(progress);
                // Example: setProgressMethod(42) sets the bar to 42 and the label to 42%.
                mProgressText.setText(progress+"%");
            }
        }
    }

    public   void showDialog(Activity activity,int type, final String apkUrl, String versionInfo,int version) {
        initDialog(activity,type,apkUrl,versionInfo,version);
        dialog.show();
    }

    public void cancle(){
        if(OtherUtil.isNotEmpty(dialog)){
            dialog.cancel();
        }
    }

}

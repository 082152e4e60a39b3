/*
 * Shows a splash screen that waits for a stored privacy-consent flag, requests storage and
 * phone-state permissions, then runs a short countdown before routing. Once permissions pass,
 * WelcomeHandler counts down through one-second delayed messages. At zero, toLoginWayActivity
 * opens HomeActivity for a stored user id, or otherwise tries SecVerify one-tap login and falls
 * back to LoginMobileActivity. A stored user id also starts a VIP status request whose results go
 * to preferences; if the countdown has already ended (cusTimeIsOver), that response opens
 * HomeActivity as well. EventBus delivers the consent choice and finish requests, so the
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.cydanex.tscan.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mob.MobSDK;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.ui.component.CommonProgressDialog;
import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.WordAutoApplication;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.YinSiXieYiDialog;
import com.cydanex.tscan.event.LoginEvent;
import com.cydanex.tscan.event.WelcomeFinishEvent;
import com.cydanex.tscan.event.YinSiEvent;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.PermissionsUtils;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.http.OtherUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    /**
     * Passed to chekPermissions both at startup when consent is already stored and right after the
     * user agrees in the dialog.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final String TAG = WelcomeActivity.class.getName();
    private YinSiXieYiDialog yinSiXieYiDialog;
    private TextView mTimeShow;
    private WelcomeHandler mHandler;// 定时器
    /**
     * The what code for countdown messages; it lets toLoginWayActivity remove only pending ticks.
     */
    private final int CUSTOM_TIME_CODE = 109;  //自定义的
    /**
     * Starting count in seconds. With 1, the first tick arrives after 1s with arg1=1, shows "0秒"
     * and schedules a tick with 0; that tick arrives at about 2s and routes.
     */
    private int MAXTIME = 1;
    private PermissionsUtils permissionsUtils;
    /**
     * Set true only when the countdown ends with a stored user id, so a VIP response that arrives
     * later still triggers navigation.
     */
    private boolean cusTimeIsOver = false;
    private String userId;//用户id

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Registered first so the consent dialog's YinSiEvent and any WelcomeFinishEvent reach
        // this activity.
        EventBus.getDefault().register(this);
        yinSiXieYiDialog = YinSiXieYiDialog.newInstance();
        // Read once; the same value decides both whether the VIP request runs and where the
        // countdown routes.
        userId = sharedPreferencesUtil.getUserIdStr(WelcomeActivity.this);
        if(OtherUtil.isNotEmpty(userId)){
           isVipCheckMethod(userId);
        }
        mTimeShow = ViewUtil.find(this, R.id.text_show_time);
        mHandler = new WelcomeHandler();
        boolean isAgreed = sharedPreferencesUtil.getYinSiBool(WelcomeActivity.this);
        //是否已经同意（后续页面判断需要） 设置
        MobSDK.submitPolicyGrantResult(isAgreed, null);
        permissionsUtils = PermissionsUtils.getInstance();
        // Without stored consent, nothing further runs until the dialog posts a YinSiEvent.
        if (isAgreed) {
            permissionsUtils.chekPermissions(this, permissions, new PermissListener());
        } else {
            yinSiXieYiDialog.showDialog(this);
        }
    }

    /**
     * Schedules one tick one second later that carries the remaining count i in arg1.
     */
    private void sendCustomTime(int i) {
        Message message = new Message();
        message.what = CUSTOM_TIME_CODE;
        message.arg1 = i;
        mHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsUtils can call back into PermissListener.
        permissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /*  退出方式*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backMethod(WelcomeFinishEvent welcomeFinishEvent) {
        // The auth page is closed only when the event asks; its exception is swallowed so finish()
        // still runs.
        if (welcomeFinishEvent.isCanFinishVerfiy()) {
            try {
                SecVerify.finishOAuthPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    //同意和不同意的操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void yinsiEvent(YinSiEvent yinSiEvent) {
        boolean isAgreement = yinSiEvent.isAgreement();
        // Agreeing persists the flag and repeats the startup path; declining closes the splash
        // screen.
        if (isAgreement) {
            //设置已经同意
            sharedPreferencesUtil.setYinSiBool(WelcomeActivity.this, true);
            MobSDK.submitPolicyGrantResult(true, null);
            //判断权限
            permissionsUtils.chekPermissions(this, permissions, new PermissListener());
        } else {
            finish();
        }
    }

    /**
     * Receives SecVerify one-tap login results started from toLoginWayActivity.
     */
    class VerifyLoginCallback extends VerifyCallback {
        @Override
        public void onUserCanceled() {
            LogUtil.i(TAG, "一键登录用户取消登录");
            CommonProgressDialog.dismissProgressDialog();
            // Cancelling closes both the auth page and the splash screen, leaving no login screen
            // open.
            SecVerify.finishOAuthPage();
            finish();
        }

        @Override
        public void onComplete(VerifyResult verifyResult) {
            CommonProgressDialog.dismissProgressDialog();
            LogUtil.i(TAG, "一键登录成功");
            // The token, operator and op token are only posted here; subscribers elsewhere carry
            // out the login.
            LoginEvent loginEvent = new LoginEvent(verifyResult.getToken(), verifyResult.getOperator(), verifyResult.getOpToken());
            EventBus.getDefault().post(loginEvent);

        }

        @Override
        public void onOtherLogin() {
        }

        @Override
        public void onFailure(VerifyException e) {
            CommonProgressDialog.dismissProgressDialog();
            LogUtil.i(TAG, "一键登录失败：" + e.getMessage() + "===错误码：" + e.getCode());
            //一键登录失败，使用手机号码登录
            toLoginMobileActivity();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending countdown ticks so none fires after destruction and touches mTimeShow or
        // starts an activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取是否是vip的api
     */
    private void isVipCheckMethod(String userid) {
        // Sends the user id as the "uid" form parameter.
        HttpUtil.Post(Constants.IS_VIP, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG, "------>>>>是否是vip:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    // error 0 stores the returned flags; error 2 resets to non-VIP with charge 0;
                    // any other code leaves the stored values unchanged.
                    if (error == 0) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        int is_charge = object.optInt("is_charge");
                        int is_vip = object.optInt("is_vip");
                        // Only exactly 1 counts as VIP; optInt yields 0 when the key is missing.
                        if (is_vip == 1) {
                            sharedPreferencesUtil.setVipCanUsed(WelcomeActivity.this, true);
                        }else{
                            sharedPreferencesUtil.setVipCanUsed(WelcomeActivity.this, false);
                        }
                        sharedPreferencesUtil.setIsCharge(WelcomeActivity.this, is_charge);
                        LogUtil.i(TAG, "哪里比较下3->cusTimeIsOver->" + cusTimeIsOver);
                        if(cusTimeIsOver)jumpToNectPageMethod(false);

                    } else if (error == 2) {
                        sharedPreferencesUtil.setVipCanUsed(WelcomeActivity.this, false);
                        sharedPreferencesUtil.setIsCharge(WelcomeActivity.this, 0);
                        if(cusTimeIsOver)jumpToNectPageMethod(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so routing then depends only on the countdown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        }, "uid", userid);
    }


    /**
     * @param isCloseVerfity 跳转
     */
    private void jumpToNectPageMethod(boolean isCloseVerfity) {
        // Every call here passes false; this screen is not finished after starting HomeActivity.
        Intent intent = new Intent();
        intent.putExtra("isCloseVerfity", isCloseVerfity);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }


    private void toLoginWayActivity() {
        // Stops any pending tick so this routing runs once per countdown.
        mHandler.removeMessages(CUSTOM_TIME_CODE);
        LogUtil.i(TAG, "哪里比较下1->userid->" + userId);
        if(OtherUtil.isNotEmpty(userId)){
            cusTimeIsOver = true;
            jumpToNectPageMethod(false);
        }else {
            LogUtil.i(TAG, "这里开始执行SecVerify.verify()方法：当前的预登录状态是：" + WordAutoApplication.preVerifyState);

            // Only state 0 attempts one-tap login; any other value goes straight to phone login.
            if (WordAutoApplication.preVerifyState == 0) {
                if (SecVerify.isVerifySupport()) {
                    // The adapter class must be set before verify() so the auth page uses it.
                    SecVerify.setAdapterFullName(SecVerifyLoginAdapter.class.getName());
                    SecVerify.verify(new VerifyLoginCallback());
                } else {
                    //不支持
                    LogUtil.i(TAG, "该设备不支持一键登录，请使用手机号码登录!");
                    toLoginMobileActivity();
                }
            } else {
            /*秒验预登录时间超过5秒*/
                LogUtil.i(TAG, "秒验预登录时间超过了5秒，请使用手机号码登录!");
                toLoginMobileActivity();
            }
        }

    }

    private void toLoginMobileActivity() {
        startActivity(new Intent(this, LoginMobileActivity.class));
        // Also called from onFailure, where an auth page may already be showing.
        SecVerify.finishOAuthPage();//隐藏授权页
        finish();
    }

    class WelcomeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CUSTOM_TIME_CODE) {
                int time = msg.arg1;
                if (time > 0) {
                    // The decremented value is both scheduled and shown, e.g. arg1=1 schedules 0
                    // and displays "0秒".
                    sendCustomTime(--time);
                    mTimeShow.setText(String.format("%s秒", String.valueOf(time)));
                } else {
                    //倒计时结束
                    toLoginWayActivity();
                }
            }
        }
    }

    class PermissListener implements PermissionsUtils.IPermissionsResult {

        @Override
        public void passPermissons() {
            //权限授权成功
            sendCustomTime(MAXTIME);//开启发送消息
            //创建sd卡相关文件夹
            try {
                FileUtil.createSDDir();
                FileUtil.createSdCarFileMethod();
            } catch (Exception e) {
                LogUtil.i(TAG, "创建sdk卡文件失败" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void forbitPermissons() {
            //权限授权不成功
            ToastUtil.show(WelcomeActivity.this, "请授权相关权限!");
        }
    }
}

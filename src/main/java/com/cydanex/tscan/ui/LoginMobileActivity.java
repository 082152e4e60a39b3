/*
 * Signs the user in with a phone number and an SMS verification code. Tapping the send button asks
 * SMSSDK for a code, and smsEventHandler forwards every SDK callback to LoginMobileHandler. On a
 * complete result the handler starts a 60-second countdown that keeps the send button disabled,
 * re-posting itself once a second. Tapping login posts the number and code to the login API; on
 * success it stores the VIP flag, charge flag and user id in shared preferences and opens
 * HomeActivity. EventBus and SMSSDK registration in initView are paired with unregistration in
 * onDestroy, which also drops pending handler messages.
 */
package com.cydanex.tscan.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.dialog.LoginErrorDialog;
import com.cydanex.tscan.event.LoginOtherWayEvent;
import com.cydanex.tscan.event.ToastEvent;
import com.cydanex.tscan.util.DeviceUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.StringUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.http.OtherUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**************************************************
 * @Function: 使用手机登录
 **************************************************/
public class LoginMobileActivity extends BaseActivity {
    /**
     * Log tag, the fully qualified class name.
     */
    private final String TAG = LoginMobileActivity.class.getName();

    /**
     * Message "what" for one countdown tick; arg1 carries the seconds left before that tick.
     */
    private final int LAST_TIME_CODE = 156;

    /**
     * Message "what" for a forwarded SMSSDK callback; arg1 is the event and arg2 the result. It
     * must differ from LAST_TIME_CODE so handleMessage can tell the two apart.
     */
    private final int LAST_TIME_CODE_MOBILE = 157;

    /**
     * Countdown length in seconds. The first tick arrives with arg1 60 and shows 59, and the last
     * visible value is 0, so the button stays disabled for about 60 seconds.
     */
    private final int MAX_TIME = 60;

    private LinearLayout mCheckBoxLayout;
    private ImageView mCheckBoxImg;
    private TextView mCheckBoxText;
    private EditText mEditMobile;
    private TextView mSendCodeBtn;
    private EditText verfiyCodeInput;
    private TextView loginTextBtn;
    private LoadingDialog loadingDialog;
    private LoginErrorDialog loginErrorDialog;

    /**
     * Created in initView and used both for countdown ticks and for SMS results.
     */
    private LoginMobileHandler mobileHandler;

    @Override
    public int getLayout() {
        return R.layout.activity_login_mobile;
    }

    @Override
    public void initView() {
        // Both registrations must be undone in onDestroy, or the SDK and EventBus would keep
        // calling into a destroyed activity.
        EventBus.getDefault().register(this);
        SMSSDK.registerEventHandler(smsEventHandler);
        loginErrorDialog=LoginErrorDialog.newInstance();
        loadingDialog=LoadingDialog.newInstance();
        // Built without an explicit Looper, so it binds to the thread running initView, and its
        // messages are handled there.
        mobileHandler=new LoginMobileHandler(this);
        mCheckBoxLayout = ViewUtil.find(this, R.id.check_box_layout);
        mCheckBoxImg = ViewUtil.find(this, R.id.check_box_img);
        mCheckBoxText = ViewUtil.find(this, R.id.yinsi_check_box_text);
        mEditMobile=ViewUtil.find(this,R.id.mobile_edit_text);

        mSendCodeBtn=ViewUtil.find(this,R.id.send_verfiy_code_text);
        verfiyCodeInput=ViewUtil.find(this,R.id.verfiy_code_input);
        loginTextBtn=ViewUtil.find(this,R.id.login_text_btn);
        // One listener serves both buttons and branches on the view id.
        mSendCodeBtn.setOnClickListener(loginCallBack);
        loginTextBtn.setOnClickListener(loginCallBack);

        // Enables the login button only once the code reaches six characters.
        verfiyCodeInput.addTextChangedListener(new VerifyCodeTextWatch());
        // The agreement text is a span string whose click also flips the checkbox image; the
        // image's selected state is the agreement flag checked at login.
        mCheckBoxText.setText(StringUtil.mobileYinsiSpanString(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxImg.setSelected(!mCheckBoxImg.isSelected());
            }
        }));
        // Without LinkMovementMethod the clickable spans would not receive taps.
        mCheckBoxText.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight a tapped span would otherwise draw.
        mCheckBoxText.setHighlightColor(Color.TRANSPARENT);

        // A tap anywhere on the row also flips the agreement state.
        mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxImg.setSelected(!mCheckBoxImg.isSelected());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending countdown ticks so the handler stops re-posting them once the screen is
        // gone.
        if(OtherUtil.isNotEmpty(mobileHandler)){
            mobileHandler.removeCallbacksAndMessages(null);
        }
        SMSSDK.unregisterEventHandler(smsEventHandler);
        EventBus.getDefault().unregister(this);
    }

    /******************************EventBus获取信息******************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOtherMethod(LoginOtherWayEvent loginOtherWayEvent) {
    }

    /**
     * Shows the text of any ToastEvent on the main thread, including the send-failure event posted
     * by LoginMobileHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOtherMethod(ToastEvent toastEvent) {
        LogUtil.i(TAG,"toast 信息："+toastEvent.getToast());
        ToastUtil.show(this, toastEvent.getToast());
    }

    /******************************点击事件******************************/
    public void actloginBackMethod(View view) {
        // Closes the screen.
        finish();
    }

    /**
     * Closes the loading dialog opened when a code was requested.
     */
    private void dialogDissMiss() {
        loadingDialog.cancle();
    }

    /**
     * Disables the send button and shows the seconds left, for example "重发（42）".
     */
    private void setlastTimeText(int lastTime) {
        mSendCodeBtn.setTextColor(Color.parseColor("#CCCCCC"));
        mSendCodeBtn.setEnabled(false);
        mSendCodeBtn.setText(String.format("重发（%s）", String.valueOf(lastTime)));
    }

    /**
     * Both buttons first require a non-empty phone number. Only login also checks the agreement
     * state and a non-empty code.
     */
    NoDoubleClickListener loginCallBack=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            String mobileStr=mEditMobile.getText().toString();
            if(OtherUtil.isEmpty(mobileStr)){
                ToastUtil.show(LoginMobileActivity.this,"请输入手机号码");
                return;
            }
            switch (v.getId()){
                case R.id.login_text_btn:
                    if (!mCheckBoxImg.isSelected()) {
                        ToastUtil.show(LoginMobileActivity.this, "请同意用户使用协议和隐私政策");
                        return;
                    }
                    String verifyStr=verfiyCodeInput.getText().toString();
                    if(OtherUtil.isEmpty(verifyStr)){
                        ToastUtil.show(LoginMobileActivity.this,"请输入短信验证码");
                        return;
                    }
                    // Closed again by onSuccess or onError in mobileLoginMethod.
                    loadingDialog.showDialog(LoginMobileActivity.this,true);
                    mobileLoginMethod(mobileStr,verifyStr,"2");
                    break;
                case R.id.send_verfiy_code_text:
                    // Closed by LoginMobileHandler once SMSSDK reports back through
                    // smsEventHandler.
                    loadingDialog.showDialog(LoginMobileActivity.this,true);
                    SMSSDK.getVerificationCode("86",mobileStr);
                    break;
            }
        }
    };

    /**
     * Every event is forwarded to the handler, not only the two that are logged, and UI work
     * happens only there.
     */
    EventHandler smsEventHandler=new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            if (event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
                //获取验证码
                LogUtil.i(TAG,"发送手机验证码结果："+result+"==="+"event:"+event+"=====data:"+ data);
            }else if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                //提交验证码
                LogUtil.i(TAG,"短信验证码验证结果："+result+"==="+"event:"+event+"=====data:"+ data);
            }

            // The event goes in arg1, the result in arg2 and the SDK payload in obj.
            Message handlerMessage=new Message();
            handlerMessage.what=LAST_TIME_CODE_MOBILE;
            handlerMessage.arg1=event;
            handlerMessage.arg2=result;
            handlerMessage.obj=data;
            mobileHandler.sendMessage(handlerMessage);
        }
    };

    /**
     * Sends the number, the code, the login type ("2" from its only caller), the same zone string
     * given to SMSSDK, the device model and the IMEI.
     */
    private void mobileLoginMethod(String mobileStr,String verfiyCode,String loginType){
        String phoneModel = DeviceUtil.getSystemModel();
        String deviceStr=DeviceUtil.getIMEI(this);
        HttpUtil.Post(Constants.LOGIN_API, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                LogUtil.i(TAG,"登录返回结果："+t);
                loadingDialog.cancle();
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    // An "error" value of 0 means success; a missing field also reads as 0 through
                    // optInt.
                    int codeInt=jsonObject.optInt("error");
                    if(codeInt==0){
                        JSONObject dataObj=jsonObject.optJSONObject("data");
                        String userIdStr=dataObj.optString("id");
                        int isCharge=dataObj.optInt("is_charge");
                        int isVip=dataObj.optInt("is_vip");
                        // Only is_vip equal to 1 counts as VIP; is_charge is stored as the raw
                        // integer.
                        sharedPreferencesUtil.setVipCanUsed(LoginMobileActivity.this,isVip==1);
                        sharedPreferencesUtil.setIsCharge(LoginMobileActivity.this,isCharge);
                        sharedPreferencesUtil.setUserIdStr(LoginMobileActivity.this,userIdStr);
                        Intent intent=new Intent();
                        // HomeActivity is told not to close verification, and this screen finishes
                        // so Back does not return here.
                        intent.putExtra("isCloseVerfity",false);
                        intent.setClass(LoginMobileActivity.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // The server's "msg" is shown in the error dialog.
                        String msg=jsonObject.optString("msg");
                        loginErrorDialog.showDialog(LoginMobileActivity.this,msg);
                    }

                }catch (Exception e){
                    // A parse failure is only printed; the loading dialog is already closed by
                    // this point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request only closes the loading dialog, with no message to the user.
                loadingDialog.cancle();
            }
        },"token",mobileStr,"code",verfiyCode,"login_type",loginType,"zone","86",
                "phone_model",phoneModel,"device",deviceStr, "source","0");
    }

    /**
     * Queues one countdown tick carrying lastSecond, delayed by delayTime milliseconds.
     */
    private void thelastTime(int lastSecond, int delayTime) {
        Message message = new Message();
        message.what = LAST_TIME_CODE;
        message.arg1 = lastSecond;
        mobileHandler.sendMessageDelayed(message, delayTime);
    }

    /**
     * Holds the activity through a WeakReference, and routes countdown ticks and SMS results to
     * their UI updates.
     */
    class LoginMobileHandler extends Handler {
        WeakReference<LoginMobileActivity> weakReference;

        public LoginMobileHandler(LoginMobileActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each tick subtracts one and, while the result is 0 or more, shows it and schedules
            // the next tick with that value. For example, arg1 1 shows 0 and queues arg1 0, which
            // gives -1 and ends the countdown.
            if (msg.what == LAST_TIME_CODE) {
                int lastSecond = msg.arg1 - 1;
                if (lastSecond >= 0) {
                    weakReference.get().setlastTimeText(lastSecond);
                    thelastTime(lastSecond, 1000);
                } else {
                    // Countdown over: restores the send button's colour, label and enabled state.
                    mSendCodeBtn.setTextColor(Color.parseColor("#009CFF"));
                    mSendCodeBtn.setText(getString(R.string.mobile_login_text03));
                    mSendCodeBtn.setEnabled(true);
                    // Drops any countdown tick still queued, so only one chain of ticks runs.
                    mobileHandler.removeMessages(LAST_TIME_CODE);
                }
            }else if(msg.what==LAST_TIME_CODE_MOBILE){
                // Runs for any forwarded SMS event. Only RESULT_COMPLETE starts the countdown at
                // MAX_TIME with no delay; any other result posts a failure toast.
                weakReference.get().dialogDissMiss();
                if(msg.arg2 == SMSSDK.RESULT_COMPLETE){
                    thelastTime(MAX_TIME,0);
                }else{
                    EventBus.getDefault().post(new ToastEvent("发送失败，请重新发送!"));
                }
            }
        }
    }

    class VerifyCodeTextWatch implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same six-character threshold drives both the enabled and the selected look.
            loginTextBtn.setEnabled(s.length()>=6);
            loginTextBtn.setSelected(s.length()>=6);
        }
    }

}

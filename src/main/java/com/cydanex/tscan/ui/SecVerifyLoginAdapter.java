/*
 * Replaces the body and title of the base LoginAdapter's one-tap login page with a custom layout,
 * while keeping the base widgets as objects that the custom controls drive. The custom login
 * button ticks the hidden agreement checkbox and clicks the hidden base login button. A LoginEvent
 * posted on EventBus is handled by loginMethod, which sends its tokens to the login API.
 * loginCallBack then stores the user id and the VIP and charge flags before opening HomeActivity.
 * onCreate must call initSecVerifyWidget first, because every later step uses the widgets and
 * activity it fetches; the EventBus registration made there lasts until onDestroy.
 */
package com.cydanex.tscan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.secverify.ui.component.LoginAdapter;
import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.dialog.LoginErrorDialog;
import com.cydanex.tscan.event.LoginEvent;
import com.cydanex.tscan.event.WelcomeFinishEvent;
import com.cydanex.tscan.util.DeviceUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;
import com.cydanex.tscan.util.StringUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.bar.StatusNavUtils;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SecVerifyLoginAdapter extends LoginAdapter {

    /**
     * Root of the inflated custom layout; initOwnView looks up every custom child view inside it.
     */
    private View contentView;

    /**
     * Widgets owned by the base adapter's page, fetched in initSecVerifyWidget; the body and title
     * are hidden, but cbAgreement and btnLogin are still set and clicked from code.
     */
    private LinearLayout vgContainer;
    private ViewGroup vgBody;
    private TextView tvSecurityPhone;   //获取后中间的手机号
    private TextView tvOwnPhone;  //自己拿到的手机号
    private CheckBox cbAgreement;
    private Button btnLogin;

    private RelativeLayout rlTitle;

    private TextView mOtherLoginBtn;

    /**
     * Taken from getActivity() and used as the context for dialogs, preferences, intents and
     * orientation.
     */
    private Activity activity;
    private final String TAG = SecVerifyLoginAdapter.class.getName();

    private LoginErrorDialog loginErrorDialog;
    private SharedPreferencesUtil sharedPreferencesUtil;

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: activity, vgBody, vgContainer and rlTitle are null until it assigns
        // them, and the very next steps use them.
        initSecVerifyWidget();
        EventBus.getDefault().register(this);
        StatusNavUtils.setStatusBarColor(activity, Color.WHITE);
        sharedPreferencesUtil = SharedPreferencesUtil.instanseShareUtil();
        loginErrorDialog = LoginErrorDialog.newInstance();
        loadingDialog = LoadingDialog.newInstance();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Hides the base page's own body and title so only the custom layout added below is
        // visible.
        vgBody.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);

        contentView = View.inflate(activity, R.layout.activity_login_secverify, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        vgContainer.setGravity(Gravity.CENTER);
        vgContainer.setBackgroundColor(Color.WHITE);
        // Added with MATCH_PARENT in both directions so the custom layout fills the base
        // container.
        vgContainer.addView(contentView, params);

        // Must follow the inflate, since every view it finds is looked up inside contentView.
        initOwnView();
    }

    private void initOwnView() {
        LinearLayout mXieyiContentLayout = ViewUtil.find(contentView, R.id.xieyi_content_layout);
        ImageView mImggeView = ViewUtil.find(contentView, R.id.xieyi_image_view);
        TextView mYingsiText = ViewUtil.find(contentView, R.id.yinsi_text_checkbox);
        TextView mMobileLoginBtn = ViewUtil.find(contentView, R.id.mobile_login_now);
        TextView mOtherLoginWay = ViewUtil.find(contentView, R.id.other_login_way);
        tvOwnPhone = ViewUtil.find(contentView, R.id.text_mobile_show);
        // Copies the phone number text shown by the base page into the custom layout; onResume
        // repeats this copy each time the page resumes.
        tvOwnPhone.setText(tvSecurityPhone.getText());

        ImageView mBackImgBtn = ViewUtil.find(contentView, R.id.back_image_view);

        // The agreement state is held only as the selected state of mImggeView; tapping the span
        // or the whole agreement row toggles it.
        mYingsiText.setText(StringUtil.buildYinsiSpanString(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImggeView.setSelected(!mImggeView.isSelected());
            }
        }));
        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // hides the colour shown on tap.
        mYingsiText.setMovementMethod(LinkMovementMethod.getInstance());
        mYingsiText.setHighlightColor(Color.TRANSPARENT);


        mXieyiContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImggeView.setSelected(!mImggeView.isSelected());
            }
        });

        mBackImgBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Posts WelcomeFinishEvent(false) for any subscriber before this login page
                // closes.
                EventBus.getDefault().post(new WelcomeFinishEvent(false));
                activity.finish();
            }
        });

        mOtherLoginWay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                activity.startActivity(new Intent(activity, LoginMobileActivity.class));
            }
        });

        mMobileLoginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Login is blocked with a toast until the custom agreement image is selected.
                if (!mImggeView.isSelected()) {
                    ToastUtil.show(activity,"请阅读并允许用户使用协议!");
                } else {
                    // Mirrors the custom agreement state into the hidden base checkbox, then fires
                    // the base login button's click so the base flow runs as if its own controls
                    // were used.
                    cbAgreement.setChecked(true);
                    btnLogin.performClick();
                }

            }
        });
    }


    /**
     * Treats an "error" value of 0 as success; optInt returns 0 when the key is absent, so a reply
     * without "error" also takes the success branch.
     */
    HttpCallBack<String> loginCallBack = new HttpCallBack<String>() {
        @Override
        public void onSuccess(String s) {
            try {
                JSONObject object = new JSONObject(s);
                int error = object.optInt("error");
                LogUtil.i(TAG,"一键登录后台返回结果:" + s);
                if (error == 0) {
                    JSONObject dataObject = object.optJSONObject("data");
                    String userIdStr = dataObject.optString("id");
                    sharedPreferencesUtil.setUserIdStr(activity, userIdStr);
                    int is_charge = dataObject.optInt("is_charge");
                    int is_vip = dataObject.optInt("is_vip");
                    // Only is_vip equal to 1 counts as VIP; for example 2 is stored as false,
                    // while is_charge is stored as the raw integer.
                    sharedPreferencesUtil.setVipCanUsed(activity, (is_vip == 1));
                    sharedPreferencesUtil.setIsCharge(activity, is_charge);

                    Intent intent = new Intent();
                    // Tells HomeActivity through the isCloseVerfity extra, set to true, that it
                    // was opened from this login.
                    intent.putExtra("isCloseVerfity", true);
                    intent.setClass(activity, HomeActivity.class);
                    activity.startActivity(intent);
                } else {
                    String msg = object.optString("msg");
                    // Any nonzero error shows the server's msg text in the login error dialog.
                    loginErrorDialog.showDialog(activity, msg);
                }

            } catch (Exception e) {
                LogUtil.i(TAG,e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {

        }
    };

    //登录event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginMethod(LoginEvent loginEvent) {
        // Runs on the main thread. It sends the event's token, operator and op_token with the
        // device model and the id from DeviceUtil.getIMEI; login_type and source are always "0",
        // and the arguments after the callback are alternating key and value pairs.
        String model = DeviceUtil.getSystemModel();
        String deviceId = DeviceUtil.getIMEI(activity);
        HttpUtil.Post(Constants.LOGIN_API,loginCallBack,
                "token",loginEvent.getToken(),
                "login_type","0",
                "operator",loginEvent.getOperator(),
                "op_token",loginEvent.getOp_token(),
                "phone_model",model,
                "device",deviceId,
                "source","0");
    }

    @Override
    public void onResume() {
        super.onResume();
        tvOwnPhone.setText(tvSecurityPhone.getText());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this adapter once its
        // page is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initSecVerifyWidget() {
        vgBody = getBodyView();
        vgContainer = getContainerView();
        activity = getActivity();
        rlTitle = getTitlelayout();

        btnLogin = getLoginBtn();
        mOtherLoginBtn = getSwitchAccText();
        tvSecurityPhone = getSecurityPhoneText();
        cbAgreement = getAgreementCheckbox();
    }



}

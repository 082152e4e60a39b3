/*
 * Settings screen that shows VIP status and membership date, clears cached images, and opens the
 * about, agreement, privacy and feedback pages. initView chooses the VIP or non-VIP layout from
 * the stored VIP flag, shows a loading dialog and requests the user's settings. The settings
 * response fills in the membership date and the product, service and partner texts, which
 * setClickCallListener later passes on as intent extras. A VipBuyEvent re-runs the layout choice,
 * and the EventBus registration made in initView is removed in onDestroy.
 */
package com.cydanex.tscan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.GlideUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.TimeUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SetActivity extends BaseActivity {


    private ImageView mSetBackImg;
    private TextView mVipEndTime;
    private TextView mClearBtn;
    private TextView mTitleText;
    private TextView mIntroductionText;

    private TextView mAboutUsBtn;
    private TextView yhxyTextBtn;   //用户协议
    private TextView ysxyTextBtn;   //隐私协议
    private TextView kffkTextBtn; //客服反馈

    /**
     * These texts stay null until the settings request succeeds, so tapping About or feedback
     * earlier passes null extras.
     */
    private String productIntroduction;
    private String partner;
    private String service;

    private RelativeLayout mNotVipLayout;
    private RelativeLayout mVipLayout;
    private ImageView mToCzVipImg;

    /**
     * Shown in initView before the settings request and cancelled in both its success and error
     * callbacks.
     */
    private  LoadingDialog loadingDialog;
    private TextView money_day;


    @Override
    public void initView() {
        // Registered before the request starts so a VipBuyEvent can update the layout from this
        // point on.
        EventBus.getDefault().register(this);
        loadingDialog = LoadingDialog.newInstance();


        yhxyTextBtn = ViewUtil.find(this, R.id.yhxy_text_btn);
        ysxyTextBtn = ViewUtil.find(this, R.id.ysxy_text_btn);
        kffkTextBtn = ViewUtil.find(this,R.id.kffk_text_btn);

        mSetBackImg = ViewUtil.find(this, R.id.set_back_image);
        mVipEndTime = ViewUtil.find(this, R.id.vip_end_time_text);
        mClearBtn = ViewUtil.find(this, R.id.clear_cache_text);
        mTitleText = ViewUtil.find(this, R.id.vip_title_text);
        mIntroductionText = ViewUtil.find(this, R.id.vip_introduction_text);

        mAboutUsBtn = ViewUtil.find(this,R.id.about_us_text);

        mNotVipLayout = ViewUtil.find(this, R.id.not_vip_layout);
        mVipLayout = ViewUtil.find(this, R.id.vip_content_layout);
        mToCzVipImg = ViewUtil.find(this, R.id.to_chongzhi_vip);

        // The VIP flag is read from preferences; exactly one of the two layouts is visible, and
        // vipBuySuccess repeats the same choice.
        if (sharedPreferencesUtil.getVipCanUsed(this)) {
            mVipLayout.setVisibility(View.VISIBLE);
            mNotVipLayout.setVisibility(View.GONE);
        } else {
            mVipLayout.setVisibility(View.GONE);
            mNotVipLayout.setVisibility(View.VISIBLE);
        }


        money_day = ViewUtil.find(this,R.id.money_day);
        money_day.setText("\u00a50.32");

        loadingDialog.showDialog(this,true);
        setInfoApiMetod();

        mToCzVipImg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                startActivity(new Intent(SetActivity.this, VipBuyActivity.class));
            }
        });

        // Deletes both image directories; the catch keeps a failure there from skipping the Glide
        // cache clear that follows.
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(SetActivity.this,"清理完成");

                try {
                    FileUtil.deleteDir(FileUtil.TSCAN_DIR_PIC);
                    FileUtil.deleteDir(FileUtil.TSCAN_DIR_LUBAN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GlideUtil.clearImageAllCache(SetActivity.this);
            }
        });

        //跳转关于我们、协议和客服反馈
        mAboutUsBtn.setOnClickListener(setClickCallListener);
        // All four entries share one listener, which picks the target screen by view id.
        ysxyTextBtn.setOnClickListener(setClickCallListener);
        yhxyTextBtn.setOnClickListener(setClickCallListener);
        kffkTextBtn.setOnClickListener(setClickCallListener);

        mSetBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Builds one intent per tap: About gets all three settings texts, feedback gets only service,
     * and the two agreement entries open WebActivity with a URL and a title.
     */
    NoDoubleClickListener setClickCallListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()){
                case R.id.about_us_text:
                    intent.setClass(SetActivity.this, AboutUsActivity.class);
                    intent.putExtra("productIntroduction", productIntroduction);
                    intent.putExtra("partner", partner);
                    intent.putExtra("service", service);
                    break;
                case R.id.kffk_text_btn:
                    intent.setClass(SetActivity.this, TicklingActivity.class);
                    intent.putExtra("service", service);
                    break;
                case R.id.yhxy_text_btn:
                    intent.setClass(SetActivity.this, WebActivity.class);
                    intent.putExtra("url", Constants.AGREEMENT_URL);
                    intent.putExtra("name", "用户协议");
                    break;
                case R.id.ysxy_text_btn:
                    intent.setClass(SetActivity.this, WebActivity.class);
                    intent.putExtra("url", Constants.PRIVACY_URL);
                    intent.putExtra("name", "隐私政策");
                    break;
            }
            startActivity(intent);

        }
    };

    /**
     * Ignores the event's contents and re-reads the stored VIP flag, so the layout follows
     * whatever the purchase flow saved to preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipBuySuccess(VipBuyEvent vipBuyEvent) {

        if (sharedPreferencesUtil.getVipCanUsed(this)) {
            mVipLayout.setVisibility(View.VISIBLE);
            mNotVipLayout.setVisibility(View.GONE);
        } else {
            mVipLayout.setVisibility(View.GONE);
            mNotVipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the stored user id as uid; the dialog is cancelled before parsing, so it closes even
     * if the JSON parsing throws.
     */
    private void setInfoApiMetod() {
        String userId = sharedPreferencesUtil.getUserIdStr(this);
        HttpUtil.Post(Constants.USER_SET, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    loadingDialog.cancle();
                    LogUtil.i("","设置页面返回信息：" + s);
                    JSONObject object = new JSONObject(s);
                    int error = object.optInt("error");
                    if (error == 0) {
                        JSONObject dataObject = object.optJSONObject("data");
                        // vip_time is in seconds; multiplying by 1000L keeps the math in long,
                        // since in int anything from 2,147,484 seconds up would overflow past
                        // 2,147,483,647.
                        int vip_time = dataObject.optInt("vip_time");

                        productIntroduction = dataObject.optString("product_introduction");
                        service = dataObject.optString("service");
                        partner = dataObject.optString("partner");

                        // A zero or negative vip_time, including a missing key read as 0 by
                        // optInt, is shown as a permanent membership.
                        if (vip_time > 0) {
                            String dateText = TimeUtil.yearMonthDaySpliteMethod(vip_time * 1000L);
                            mVipEndTime.setText(String.format("会员日期：%s", dateText));
                        } else {
                            mVipEndTime.setText(String.format("会员日期：%s", "永久会员"));
                        }

                    }

                } catch (Exception  e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                loadingDialog.cancle();
            }
        }, "uid",userId);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered to the activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

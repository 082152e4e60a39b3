/*
 * Screen that loads VIP plans from the server, lets the user pick one and pay with either of two
 * buttons. getTaoCanMethod fills the plan list and preselects recommended plans. A tap on a list
 * row comes back as an ItemVipTaoCanEvent over EventBus and moves the selection. A pay tap creates
 * an order and hands the whole response to WxH5WebViewActivity; the loading dialog stays up until
 * a CloseDialogEvent or an error closes it. Each return to this screen re-queries VIP status,
 * saves it to preferences and posts VipBuyEvent.
 */
package com.cydanex.tscan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.adapter.VipTaoCanAdapter;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.event.CloseDialogEvent;
import com.cydanex.tscan.event.ItemVipTaoCanEvent;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.model.VipTaoCanModel;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**************************************************
 * @Function:   购买会员
 **************************************************/
public class VipBuyActivity extends BaseActivity {
    private final String TAG = VipBuyActivity.class.getName();

    private ImageView mBackImg;
    private ListView mTaoCanListView;
    private TextView mWxPayBtn;
    private TextView mZfbPayBtn;
    /**
     * The shared LoadingDialog; its cancle closes whichever dialog was shown last through it, by
     * any screen.
     */
    private LoadingDialog loadingDialog;

    private VipTaoCanAdapter vipTaoCanAdapter;
    /**
     * Starts empty, so the selection handler and the pay listener work before the plans load;
     * getTaoCanMethod later swaps in a new list.
     */
    private List<VipTaoCanModel> taoCanModels = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.activity_vip_buy;
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy, so ItemVipTaoCanEvent and
        // CloseDialogEvent reach this screen only while it exists.
        EventBus.getDefault().register(this);
        loadingDialog = LoadingDialog.newInstance();
        mBackImg = ViewUtil.find(this, R.id.vip_buy_back_image);
        mTaoCanListView = ViewUtil.find(this, R.id.vip_taocan_list_view);
        mWxPayBtn = ViewUtil.find(this, R.id.wx_pay_btn);
        mZfbPayBtn = ViewUtil.find(this, R.id.zfb_pay_btn);

        vipTaoCanAdapter = new VipTaoCanAdapter(this);
        mTaoCanListView.setAdapter(vipTaoCanAdapter);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both buttons share one listener, which tells the channel apart by view id; because they
        // share its lastClickTime, a tap on either button within a second of the last accepted one
        // is dropped.
        mWxPayBtn.setOnClickListener(payClickListener);
        mZfbPayBtn.setOnClickListener(payClickListener);
        getTaoCanMethod();
    }

    private void getTaoCanMethod() {
        HttpUtil.Post(Constants.VIP_TAOCAN, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG, "套餐信息：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // An error value of 0 means success; any other value shows the server's msg.
                    if (jsonObject.optInt("error") == 0) {
                        // A missing data array makes dataArray null; the exception is caught
                        // below, leaving taoCanModels as a new empty list and the adapter not
                        // updated.
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        taoCanModels = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            VipTaoCanModel model = new VipTaoCanModel(dataArray.optJSONObject(i));
                            // Every plan with is_recommend 1 starts selected; if several do, the
                            // pay tap uses the first one in list order.
                            model.setClicked(model.getIs_recommend() == 1);
                            taoCanModels.add(model);
                        }
                        vipTaoCanAdapter.setmDatas(taoCanModels);
                    } else {
                        ToastUtil.show(VipBuyActivity.this, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "套餐信息异常：" + ex.getMessage());
            }
        }, "uid", sharedPreferencesUtil.getUserIdStr(this));
    }

    //选择套餐
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void itemTaoCanMethod(ItemVipTaoCanEvent itemVipTaoCanEvent) {
        // Marks only the plan at the event's index; for example, index 2 of 4 plans clears plans
        // 0, 1 and 3. An index outside the list clears them all.
        for (int i = 0; i < taoCanModels.size(); i++) {
            taoCanModels.get(i).setClicked(i == itemVipTaoCanEvent.getIndex());
        }
        vipTaoCanAdapter.notifyDataSetChanged();
    }

    NoDoubleClickListener payClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // Orders the first selected plan; with none selected, only the prompt toast shows.
            for (VipTaoCanModel model : taoCanModels) {
                if (model.isClicked()) {
                    //12为支付宝,其它为微信
                    createOrderMethod(model.getId(), view.getId() == R.id.zfb_pay_btn ? "12" : "1");
                    return;
                }
            }
            ToastUtil.show(VipBuyActivity.this, "请选择套餐");
        }
    };

    private void createOrderMethod(String packageId, final String payChannelType) {
        // The dialog can be closed with the back key. A successful order does not close it here;
        // CloseDialogEvent does.
        loadingDialog.showDialog(this, true);
        HttpUtil.Post(Constants.CREATE_ORDER, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG, "下单结果：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("error") == 0) {
                        // The full JSON response, not only its data, goes to the payment page
                        // together with the channel code.
                        Intent intent = new Intent(VipBuyActivity.this, WxH5WebViewActivity.class);
                        intent.putExtra("data", result);
                        intent.putExtra("pay_channel_type", payChannelType);
                        startActivity(intent);
                    } else {
                        loadingDialog.cancle();
                        ToastUtil.show(VipBuyActivity.this, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // A parse failure also closes the dialog, without a message.
                    loadingDialog.cancle();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.cancle();
                ToastUtil.show(VipBuyActivity.this, "下单失败");
            }
        }, "uid", sharedPreferencesUtil.getUserIdStr(this), "package_id", packageId,
                "pay_channel_type", payChannelType);
    }

    //支付页打开外部应用前关闭加载框
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialogMethod(CloseDialogEvent closeDialogEvent) {
        loadingDialog.cancle();
    }

    //支付返回后重新查询vip
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs on every return from the stopped state, not only after paying, so this
        // query can repeat.
        HttpUtil.Post(Constants.IS_VIP, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG, "是否是vip：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("error") == 0) {
                        // A missing data object makes object null; the exception is caught and
                        // nothing is saved or posted.
                        JSONObject object = jsonObject.optJSONObject("data");
                        // An is_vip of 1 becomes true; is_charge is stored as the raw integer.
                        sharedPreferencesUtil.setVipCanUsed(VipBuyActivity.this, object.optInt("is_vip") == 1);
                        sharedPreferencesUtil.setIsCharge(VipBuyActivity.this, object.optInt("is_charge"));
                        // Posted only after both values are saved, so subscribers read up-to-date
                        // preferences.
                        EventBus.getDefault().post(new VipBuyEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "查询vip异常：" + ex.getMessage());
            }
        }, "uid", sharedPreferencesUtil.getUserIdStr(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus keeps registered subscribers referenced, so without this call events would
        // still be delivered to the finished screen.
        EventBus.getDefault().unregister(this);
    }
}

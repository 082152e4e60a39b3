/*
 * Runs the home screen: it lists the current user's saved recognition records from the local
 * database, lets a row be removed through a right-side swipe menu, and opens the camera, settings
 * and VIP purchase screens. The adapter's list is the shared state. Every delete path removes the
 * database record by file path, removes the row from that same list, passes it back to the adapter
 * and then switches between the list and the empty-state views. On start it also asks the server
 * for a newer version and shows an update dialog. The download that follows reports its progress
 * to this screen through EventBus `DownApkEvent` states. The subscription opened in `initView` is
 * closed in `onDestroy`.
 */
package com.cydanex.tscan.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.adapter.HomeAdapter;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.VerisonUpdateDialog;
import com.cydanex.tscan.event.DownApkEvent;
import com.cydanex.tscan.event.HomePicErrorEvent;
import com.cydanex.tscan.event.RefushHomeEvent;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.event.WelcomeFinishEvent;
import com.cydanex.tscan.util.ActivityUtil;
import com.cydanex.tscan.util.AppMarketUtils;
import com.cydanex.tscan.util.DeviceUtil;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.InstallApk;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.VersionCodeUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.db.DbOptrolUtil;
import com.cydanex.tscan.util.db.model.DiscernModel;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.http.OtherUtil;
import com.cydanex.tscan.view.camera.camera.CameraActivity;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 */

public class HomeActivity extends BaseActivity {
    /**
     * The full class name is used as the log tag for every message in this screen.
     */
    private final String TAG = HomeActivity.class.getName();
    private SwipeRecyclerView mRecycleView;
    private ImageView mCameraImg, mFingerImg, toSetImg, mVipEndImg;
    private HomeAdapter homeAdapter;
    private TextView mNoDataText;
    private VerisonUpdateDialog verisonUpdateDialog;
    /**
     * Created in initView before the list is first loaded; each delete path calls it before
     * changing the adapter list, so the database and the screen stay in step.
     */
    private DbOptrolUtil dbOptrolUtil;

    /**
     * Handles a tap on a swipe-menu item; position is used directly as an index into the adapter's
     * list.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();
            //1:菜单向右滑动 -1：菜单向左滑动
            int direction = menuBridge.getDirection();

            // Only direction -1 acts, which matches the single delete item that the creator adds
            // to the right menu.
            if(direction == -1){//只支持左滑删除操作
                List<DiscernModel> lists = homeAdapter.getLists();
                DiscernModel model = lists.get(position);
                LogUtil.i(TAG,"左滑删除的图片的路径:"+model.getFilePath());
                // Deletes the stored record by its image path first, so a reload through
                // viewVisiblityState will not bring the row back.
                dbOptrolUtil.deleteModelsWithFilePath(model.getFilePath());

                lists.remove(position);
                homeAdapter.setLists(lists);
                // Removing the last row here switches the screen to the empty-state text and
                // finger image.
                visibilityMethod(lists);
            }
        }
    };

    /**
     * Builds one delete item per row on the right side only, dp_56 wide with a white background
     * and full row height.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_56);

            SwipeMenuItem deleteItem = new SwipeMenuItem(HomeActivity.this)
                    .setBackground(R.color.color_white)
                    .setImage(R.drawable.icon_btn_dle)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            rightMenu.addMenuItem(deleteItem);// 侧滑菜单设为右边
        }
    };

    //拖移排序
    OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        // Reorders rows during a drag. Moves between different view types are refused. Adapter
        // positions include the header rows, so the header count is subtracted to get list
        // indices. For example, with one header, holders at 3 and 1 swap list items 2 and 0. Only
        // the in-memory list changes; nothing is written to the database, so the stored order is
        // not updated.
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {//相互拖移的回调函数
            int fromPosition = srcHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = targetHolder.getAdapterPosition();

            if(srcHolder.getItemViewType() != targetHolder.getItemViewType()){
                return false;
            }

            int headerCount = mRecycleView.getHeaderCount();//注意地方：因为recycleView 带头部，所以position关系要转换过来
            fromPosition -= headerCount;
            toPosition -= headerCount;

            List<DiscernModel> discerns = homeAdapter.getLists();
            Collections.swap(discerns, fromPosition, toPosition);

            // Notified with the header-adjusted indices computed above.
            homeAdapter.notifyItemMoved(fromPosition, toPosition);//Notify any registered observers that the item has been moved from fromPosition to toPosition
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {//滑动删除
            try {
                int position = srcHolder.getAdapterPosition();
                int headerCount = mRecycleView.getHeaderCount();
                position -= headerCount;

                List<DiscernModel> discerns = homeAdapter.getLists();
                DiscernModel model = discerns.get(position);
                LogUtil.i(TAG,"左滑删除的图片的路径:"+model.getFilePath());
                dbOptrolUtil.deleteModelsWithFilePath(model.getFilePath());

                discerns.remove(position);
                homeAdapter.setLists(discerns);

                visibilityMethod(discerns);
            } catch (Exception e) {
                LogUtil.i(TAG,"删除记录失败:"+e.getMessage());
                e.printStackTrace();
            }
        }
    };

    //设置按钮和vip到期按钮的点击回调
    NoDoubleClickListener optrolClickCallBack = new NoDoubleClickListener() {
        // Shared by the settings and VIP-expiry buttons. Both get isCloseVerfity set to false, and
        // the view id picks which screen to open.
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("isCloseVerfity", false);

            switch (v.getId()){
                case R.id.to_set_image:
                    intent.setClass(HomeActivity.this, SetActivity.class);
                    break;
                case R.id.vip_daoqi_btn:
                    intent.setClass(HomeActivity.this, VipBuyActivity.class);
                    break;
            }
            startActivity(intent);
        }
    };

    /**
     * Order matters here. The EventBus subscription comes first so update events reach this
     * screen. The dialog and database helper are created before the list load and the version
     * check that use them.
     */
    @Override
    public void initView() {
        EventBus.getDefault().register(this);

        boolean isCloseVerfity = getIntent().getBooleanExtra("isCloseVerfity", false);
        // Passes on the flag this screen was launched with, defaulting to false when absent.
        EventBus.getDefault().post(new WelcomeFinishEvent(isCloseVerfity));

        boolean vipCanUsed = sharedPreferencesUtil.getVipCanUsed(this);

        boolean isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled();
        verisonUpdateDialog = VerisonUpdateDialog.newInstance();
        dbOptrolUtil = DbOptrolUtil.newInstance();

        LogUtil.i("tscan","--------------有没有通知权限->"+isOpen+"====是否是vip:"+vipCanUsed);
        mRecycleView = ViewUtil.find(this, R.id.camera_history_recycle);
        mCameraImg = ViewUtil.find(this, R.id.camera_image_btn);
        mFingerImg = ViewUtil.find(this, R.id.finger_image_view);
        toSetImg = ViewUtil.find(this, R.id.to_set_image);
        mNoDataText = ViewUtil.find(this, R.id.no_data_text);
        mVipEndImg = ViewUtil.find(this, R.id.vip_daoqi_btn);

        // The VIP-expiry button is shown only while VIP cannot be used; vipBuy repeats this check
        // when a VipBuyEvent arrives.
        mVipEndImg.setVisibility(vipCanUsed ? View.GONE : View.VISIBLE);
        mRecycleView.setOnItemMenuClickListener(mItemMenuClickListener);
        mRecycleView.setSwipeMenuCreator(mSwipeMenuCreator);

        mRecycleView.setLongPressDragEnabled(false);
        mRecycleView.setItemViewSwipeEnabled(false);
        mRecycleView.setOnItemMoveListener(itemMoveListener);// 监听拖拽，更新UI。

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(layoutManager);

        homeAdapter = new HomeAdapter(this);
        mRecycleView.setAdapter(homeAdapter);

        // Needs homeAdapter and dbOptrolUtil, which is why it runs after both are set up.
        viewVisiblityState();

        mCameraImg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
                intent.putExtra("contentType", "general");
                startActivity(intent);
            }
        });

        mVipEndImg.setOnClickListener(optrolClickCallBack);
        toSetImg.setOnClickListener(optrolClickCallBack);
        // Starts the asynchronous version check last, once the update dialog exists.
        newVersionUpdateMethod();
    }

    //图片文件已经删除的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void picErrorEvent(HomePicErrorEvent event){
        // Runs when a row's image file is found missing. It deletes the records with that path and
        // removes the row at the event's index, which is read as a list index. Failures are only
        // printed.
        try {
            ToastUtil.show(this, "本条识别记录已失效");
            String picFilePath = event.getPicFilePath();

            dbOptrolUtil.deleteModelsWithFilePath(picFilePath);// 删除本地缓存记录

            List<DiscernModel> lists = homeAdapter.getLists();
            lists.remove(event.getIndex());
            homeAdapter.setLists(lists);

            visibilityMethod(lists);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新apk 如果有返回下载链接地址 则进行下载更新 否则：跳转到各大市场app进行更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downApkMethod(DownApkEvent downApkEvent){
        // State 0 starts an update, 1 reports progress, 2 means the download finished and 4 means
        // install an already present file. With no download URL, the device brand is compared
        // exactly and case-sensitively to pick a store app; for example, "Xiaomi" opens its market
        // and any unmatched brand goes to the generic market chooser.
        if(downApkEvent.getState() == 0){
            try {
                if(OtherUtil.isEmpty(downApkEvent.getApkUrl())){
                    String deviceBrand = DeviceUtil.getDeviceBrand();//获取设备品牌 "Huawei"
                    if(deviceBrand.equals("Huawei") || deviceBrand.equals("HONOR")){
                        ActivityUtil.launchAppDetail(HomeActivity.this,HomeActivity.this.getPackageName(),
                                "com.huawei.appmarket");
                    }else if(deviceBrand.equals("Xiaomi")){
                        ActivityUtil.launchAppDetail(HomeActivity.this,HomeActivity.this.getPackageName(),
                                "com.xiaomi.market");
                    }else if(deviceBrand.equals("OPPO")){
                        ActivityUtil.launchAppDetail(HomeActivity.this,HomeActivity.this.getPackageName(),
                                "com.oppo.market");
                    }else if(deviceBrand.equals("VIVO")){
                        ActivityUtil.launchAppDetail(HomeActivity.this,HomeActivity.this.getPackageName(),
                                "com.bbk.appstore");
                    }else{
                        AppMarketUtils.gotoMarket(this);
                    }
                }else{
                    verisonUpdateDialog.downingShowMethod();

                    String sdCarFileMethod = FileUtil.createSdCarFileMethod();
                    // For example, URL version 25 gives "<sd dir>/wxsb_25_apk.apk". State 4 builds
                    // the same name, so both refer to one file. An empty file is created before
                    // the download starts.
                    String filePath = sdCarFileMethod + "/"+String.format("wxsb_%s_apk.apk",String.valueOf(downApkEvent.getUrlVersion()));
                    File file = new File(filePath);
                    if(!file.exists()){
                        file.createNewFile();
                    }
                    LogUtil.i(TAG,"下载Apk的路径："+filePath);
                    downloadUpdateApk(downApkEvent.getApkUrl(),filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(downApkEvent.getState() == 1){
            //下载进度更新
            verisonUpdateDialog.setProgressMethod(downApkEvent.getProgress());
        }else if(downApkEvent.getState() == 4){
            //安装apk
            try {
                // Rebuilds the state-0 path from the event's version. If installing throws, the
                // dialog falls back to its downloading display.
                String sdCarFileMethod = FileUtil.createSdCarFileMethod();
                String filePath = sdCarFileMethod + "/"+String.format("wxsb_%s_apk.apk",String.valueOf(downApkEvent.getUrlVersion()));
                InstallApk.installApk(this,filePath);
            } catch (Exception e) {
                verisonUpdateDialog.downingShowMethod();
            }
        }else if(downApkEvent.getState() == 2){
            //下载完成了 安装apk
            verisonUpdateDialog.downedShowMethod();
            // Installs from the path carried by the event, which downloadUpdateApk sets to the
            // requested save path.
            InstallApk.installApk(this,downApkEvent.getFilePath());
        }
    }

    //历史列表的刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refushList(RefushHomeEvent refushHomeEvent){
        // Reloads the whole list from the database rather than patching the current rows.
        viewVisiblityState();
    }

    //vip状态转变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipBuy(VipBuyEvent vipBuyEvent){
        boolean vipCanUsed = sharedPreferencesUtil.getVipCanUsed(this);
        mVipEndImg.setVisibility(vipCanUsed ? View.GONE : View.VISIBLE);
    }

    private void viewVisiblityState() {
        // Reads the user id from shared preferences, loads that user's records and logs each
        // result before handing the list to the adapter. On an exception the adapter keeps its
        // previous list.
        try {
            String userId = sharedPreferencesUtil.getUserIdStr(this);
            List<DiscernModel> discernModels = dbOptrolUtil.discernModels(userId);

            for(DiscernModel item : discernModels){
                LogUtil.i(TAG,"item 结果："+item.getDiscernResult());
            }
            homeAdapter.setLists(discernModels);
            LogUtil.i(TAG,"获取到本地存储的识别历史数据："+discernModels.size());
            visibilityMethod(discernModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void visibilityMethod(List<DiscernModel> discernModels) {
        // A non-empty list shows the recycler and hides the empty-state text and finger image;
        // otherwise the reverse.
        if(OtherUtil.isListNotEmpty(discernModels)){
            mNoDataText.setVisibility(View.GONE);
            mFingerImg.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.VISIBLE);
        }else{
            mFingerImg.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView so no events are delivered after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取apk版本更新信息
     */

    private void newVersionUpdateMethod() {

        String userId = sharedPreferencesUtil.getUserIdStr(this);
        String systemModel = DeviceUtil.getSystemModel();
        final int versionCode = VersionCodeUtil.getVersionCodeUtil(this);
        String channelName = VersionCodeUtil.channelName(this);

        // Posts uid, phone model, device "0", the current version code and the channel. A reply
        // with error 0 and a data version_code above the installed code opens the dialog with the
        // force flag, URL and notes. For example, installed 12 and server 13 shows the dialog,
        // while server 12 does nothing. optInt gives 0 when "error" is missing, so that case
        // counts as success. A missing data object throws inside the try, and request errors are
        // ignored.
        HttpUtil.Post(Constants.VERSION_UPDATE, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG,"------------>>>>>获取版本更新result:"+result);

                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    if(error == 0){
                        JSONObject data = jsonObject.optJSONObject("data");
                        int newVersionCode = data.optInt("version_code");
                        int force = data.optInt("force");

                        if(newVersionCode > versionCode){
                            String downUrl = data.optString("down_url");
                            String updateInfo = data.optString("update_info");

                            verisonUpdateDialog.showDialog(HomeActivity.this,force,downUrl,updateInfo,newVersionCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

        },"uid",userId,"phone_model",systemModel,"device","0",
                "code",String.valueOf(versionCode),"channel",channelName);
    }

    //下载更新apk
    private void downloadUpdateApk(final String downLoadUrl, final String filePath) {

        // Saves straight to the prepared file path, with automatic renaming enabled.
        RequestParams requestParams = new RequestParams(downLoadUrl);
        requestParams.setSaveFilePath(filePath);//也可以是目录地址
        requestParams.setAutoRename(true);//自动重命名

        x.http()
                .get(requestParams, new Callback.ProgressCallback<File>() {
                    //网络访问单位都是 byte（字节）
                    @Override//加载中（总共/已加载）,是否是下载
                    public void onLoading(long totalMsize, long loadedMsize, boolean isDown) {

                        // Without a Content-Length the total is unknown (0 or -1), so no progress is shown.
                        if (totalMsize <= 0) return;
                        // Multiplying before dividing keeps the integer percent exact. For
                        // example, 2,500,000 loaded of 10,000,000 gives 250,000,000 / 10,000,000 =
                        // 25, whereas dividing first would always give 0 until the download
                        // completes.
                        int progress = (int) (loadedMsize * 100 / totalMsize);//用int 不用float

                        //提示加载进度 100/100 进度100% 25/100 进度25%
                        DownApkEvent downApkEvent = new DownApkEvent(1);
                        downApkEvent.setProgress(progress);

                        EventBus.getDefault().post(downApkEvent);
                    }

                    @Override//等待回调
                    public void onWaiting() {
                    }

                    @Override//开始回调
                    public void onStarted() {
                    }

                    @Override//错误回调
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Errors and cancellation both post state 3.
                        EventBus.getDefault().post(new DownApkEvent(3));
                    }

                    @Override//取消回调
                    public void onCancelled(Callback.CancelledException e) {
                        EventBus.getDefault().post(new DownApkEvent(3));
                    }

                    @Override//完成回调 成功、错误或者取消后都会调用
                    public void onFinished() {
                        LogUtil.i(TAG,"=====下载完成");
                    }

                    @Override
                    public void onSuccess(File file) {//成功回调
                        LogUtil.i(TAG,"=====下载成功："+file.getPath()+"====filePath:"+filePath);
                        DownApkEvent downApkEvent = new DownApkEvent(2);
                        downApkEvent.setFilePath(filePath);
                        // Carries the requested path, which the state-2 branch installs.
                        EventBus.getDefault().post(downApkEvent);//只在下载成功后安装
                    }
                });
    }

    /**
     * Time of the last back press. Starting at 0 makes the first press always show the toast.
     */
    private long mPressedTime = 0;
    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();//获取本次按键时间
        // Two presses within 800 ms close the screen. For example, a second press 500 ms after the
        // first finishes, while one 900 ms later shows the toast again and restarts the window.
        if((mNowTime - mPressedTime) > 800){//比较两次按键时间差
            ToastUtil.show(this,"再按一次退出程序");
            mPressedTime = mNowTime;
        }
        else{//退出程序
            finish();
        }
    }

    @Override
    public int getLayout() {
        // Layout inflated by the base activity; it holds the view ids looked up in initView.
        return R.layout.activity_home;
    }
}

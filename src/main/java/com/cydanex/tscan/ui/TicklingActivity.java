/*
 * Runs a feedback form where the user types a description and an optional phone number, attaches
 * images, and sends them to the feedback endpoint. Picked images return through onActivityResult,
 * are compressed with Luban, and come back as LuBanImgEvent on the main thread to be added to the
 * grid adapter, which holds the attachment list for the whole screen. Submitting with attachments
 * sends a multipart request on a worker thread whose reply returns as LuBanImgTickEvent; without
 * attachments a plain post is made through HttpUtil's callback. Both replies are read as JSON and
 * close the screen when "error" is 0. The EventBus registration made in initView is paired with
 * the unregister in onDestroy.
 */
package com.cydanex.tscan.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.adapter.TickingImgAdapter;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.event.LongClickEvent;
import com.cydanex.tscan.event.LuBanImgEvent;
import com.cydanex.tscan.event.LuBanImgTickEvent;
import com.cydanex.tscan.event.TickingDeleteEvent;
import com.cydanex.tscan.event.TickingImgEvent;
import com.cydanex.tscan.event.WatchTickEvent;
import com.cydanex.tscan.model.TickingPicModel;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.http.OtherUtil;
import com.cydanex.tscan.view.MaxLinesEditView;
import com.cydanex.tscan.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Overrides getLayout and initView from BaseActivity and subscribes to EventBus events for image
 * picking, delete mode, compression results and the upload reply.
 */
public class TicklingActivity extends BaseActivity {

    private TextView mServiceText;
    private ImageView mBackImg;
    private TextView mineTicklingBtn;
    private MaxLinesEditView mInputText;
    private EditText mMobEditText;
    private TextView submitBtn;
    private RelativeLayout mServiceTextLayout;
    private NoScrollGridView noScrollGridView;
    private TickingImgAdapter imgAdapter;
    /**
     * Customer-service contact read from the launching intent's "service" extra; shown in the
     * header and copied to the clipboard when its row is tapped, and null when the extra is
     * absent.
     */
    private String serviceStr;

    /**
     * Shared by the mine button and the submit button, told apart by view id.
     */
    View.OnClickListener tickingListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.mine_ticking:
                    startActivity(new Intent(TicklingActivity.this,MineTickingActivity.class));
                    break;
                case R.id.submit_text_btn:
                    String contentStr=mInputText.getContentText();
                    String mobStr= mMobEditText.getText().toString();
                    // Only the description is required; the phone field may be empty and is sent
                    // as it is.
                    if(OtherUtil.isEmpty(contentStr)){
                        ToastUtil.show(TicklingActivity.this,"反馈内容不能为空");
                        return;
                    }
                    // Attachments are read back from the adapter, so only images that compressed
                    // and were inserted by fankuiMethod are uploaded.
                    List<TickingPicModel> tickingPicModelList = imgAdapter.getPicImgs();
                    if(OtherUtil.isListNotEmpty(tickingPicModelList)){
                        List<File> fileList=new ArrayList<>();
                        for(int i=0;i<tickingPicModelList.size();i++){
                            // Each model holds the Luban-compressed file, not the originally
                            // picked path.
                            File imgFile=tickingPicModelList.get(i).getZipImg();
                            fileList.add(imgFile);
                        }
                        // uploadZipTickMethod reads the description and phone from the views
                        // itself rather than taking contentStr and mobStr.
                        uploadZipTickMethod(fileList);
                    }else{
                        // Text-only feedback uses the callback-based post, and its reply is
                        // handled inline rather than through an event.
                        tickingApiMethod(contentStr,mobStr);
                    }
                    break;
            }
        }
    };

    private String TAG=TicklingActivity.class.getName();
    @Override
    public void initView() {
        // The @Subscribe methods below receive nothing until this call; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        serviceStr=getIntent().getStringExtra("service");
        mServiceText=ViewUtil.find(this,R.id.custom_text_show);
        mBackImg=ViewUtil.find(this,R.id.ticking_back_image);
        mineTicklingBtn=ViewUtil.find(this,R.id.mine_ticking);
        mInputText=ViewUtil.find(this,R.id.max_line_edit_view);
        mMobEditText=ViewUtil.find(this,R.id.link_edit_text);
        submitBtn=ViewUtil.find(this,R.id.submit_text_btn);
        mServiceTextLayout=ViewUtil.find(this,R.id.custom_text_show_layout);
        submitBtn.setSelected(true);
        noScrollGridView=ViewUtil.find(this,R.id.image_grid_view);
        imgAdapter=new TickingImgAdapter(this);
        noScrollGridView.setAdapter(imgAdapter);
        // Without the extra the header shows only the label; otherwise the value follows the label
        // with a trailing space.
        if(OtherUtil.isEmpty(serviceStr)){
            mServiceText.setText("客服QQ:");
        }else{
            mServiceText.setText(String.format("客服%s ",serviceStr));
        }
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mineTicklingBtn.setOnClickListener(tickingListener);
        submitBtn.setOnClickListener(tickingListener);
        mServiceTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(TicklingActivity.this,"客服QQ已复制到剪切板!");
                // Clipboard access is wrapped so any failure is only logged and the screen stays
                // open.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                    ClipData clipData = ClipData.newPlainText("tscan", serviceStr);
                    //把数据集设置（复制）到剪贴板
                    clipboardManager.setPrimaryClip(clipData);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the single-image picker with the camera allowed; the chosen path returns in
     * onActivityResult under REQUEST_CODE_PICK_IMAGE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tickingImg(TickingImgEvent imgEvent){
        ImageSelector.builder()
                .useCamera(true)
                .setSingle(true)
                .start(this, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Opens the list of the user's past feedback, the same target as the mine button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void watchTickMethod(WatchTickEvent watchTickEvent){
        startActivity(new Intent(this,MineTickingActivity.class));
    }

    /**
     * Switches every attachment into delete mode by setting canDelete on each model and handing
     * the list back to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void longClickMethod(LongClickEvent longClickEvent){
        List<TickingPicModel> tickingPicModelList = imgAdapter.getPicImgs();
        for(int i=0;i<tickingPicModelList.size();i++) {
            TickingPicModel tickingPicModel = tickingPicModelList.get(i);
            tickingPicModel.setCanDelete(true);
            tickingPicModelList.set(i, tickingPicModel);
        }
        imgAdapter.setPicImgs(tickingPicModelList);
    }

    /**
     * Rebuilds the attachment list without the item at the event's position and clears canDelete
     * on the rest, which also ends delete mode. With three images and position 1, the new list
     * holds former items 0 and 2, both with canDelete false; a position outside the list removes
     * nothing but still ends delete mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteImg(TickingDeleteEvent tickingDeleteEvent){
        List<TickingPicModel> tickingPicModelList = imgAdapter.getPicImgs();
        List<TickingPicModel> tickingPicModels=new ArrayList<>();
        for(int i=0;i<tickingPicModelList.size();i++){
            if(i!=tickingDeleteEvent.getPosition()) {
                TickingPicModel tickingPicModel = tickingPicModelList.get(i);
                tickingPicModel.setCanDelete(false);
                tickingPicModels.add(tickingPicModel);
            }
        }
        imgAdapter.setPicImgs(tickingPicModels);
    }

    /**
     * Main-thread handler for the multipart reply posted from uploadZipTickMethod's worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void imgFileFeedMethod(LuBanImgTickEvent luBanImgTickEvent){
        try {
            String resultStr = luBanImgTickEvent.getResult();
            JSONObject resultJson = new JSONObject(resultStr);
            // optInt gives 0 when "error" is missing, so a JSON reply without that key counts as
            // success; text that is not JSON throws and is only logged.
            int errorCode = resultJson.optInt("error");
            if (errorCode == 0) {
                ToastUtil.show(this, "反馈成功");
                finish();
            } else {
                ToastUtil.show(this, resultJson.optString("msg"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives each compression result on the main thread; a null file, posted from the
     * compression error path, or a file that no longer exists is dropped, so the grid only gains
     * images that were written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fankuiMethod(LuBanImgEvent luBanImgEvent){
        File imgFile=luBanImgEvent.getFile();
        int index=luBanImgEvent.getIndex();
        TickingPicModel tickingPicModel=new TickingPicModel();
        tickingPicModel.setCanDelete(false);
        tickingPicModel.setZipImg(imgFile);
        if(imgFile!=null&&imgFile.exists()){
            imgAdapter.insertPicImgs(tickingPicModel);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_tickling;
    }

    /**
     * Request code handed to ImageSelector and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 155;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled, and only when it carries an intent; resultCode is
        // not checked, so any returned intent with paths is used.
        if(requestCode==REQUEST_CODE_PICK_IMAGE&&data!=null){
            ArrayList<String> imgPathList = data.getStringArrayListExtra("select_result");
            if(OtherUtil.isListNotEmpty(imgPathList)){
                // Each path is compressed separately, passing its list position as the index
                // carried back in LuBanImgEvent; paths whose file does not exist are skipped.
                for(int i=0;i<imgPathList.size();i++) {
                    String imgPath = imgPathList.get(i);
                    File file = new File(imgPath);
                    if (file.exists()) {
                        lubanZipMethod(file, i);
                    }
                }
            }
        }
    }


    /**
     * Builds the multipart request: text fields go in dataMap and each attachment becomes one file
     * part named by its position, so two images are sent as pic0 and pic1.
     */
    private void uploadZipTickMethod(List<File> tickImgs){
        String descStr= mInputText.getContentText();
        String mobileStr=mMobEditText.getText().toString();
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", sharedPreferencesUtil.getUserIdStr(this));
        dataMap.put("desc", descStr);
        dataMap.put("phone", mobileStr);

        HashMap<String, File> fileHashMap=new HashMap<>();
        for(int i=0;i<tickImgs.size();i++) {
            File file = tickImgs.get(i);
            fileHashMap.put("pic"+i, file);
        }

        // The blocking postmultifile call runs off the main thread, and its raw result goes back
        // through EventBus to imgFileFeedMethod for the UI update. An exception is only logged, so
        // no toast or event follows it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.postmultifile(Constants.FEED_BACK, dataMap, fileHashMap);
                    EventBus.getDefault().post(new LuBanImgTickEvent(result));
                    LogUtil.i(TAG, "带图片的反馈结果：" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends uid, desc and phone as alternating key and value arguments; onSuccess parses the reply
     * the same way imgFileFeedMethod does.
     */
    private void tickingApiMethod(String contentStr,String mobStr){
        String uidStr= sharedPreferencesUtil.getUserIdStr(this);
        HttpUtil.Post(Constants.FEED_BACK, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
               try {
                   LogUtil.i(TAG,"反馈信息结果："+result);
                   JSONObject resultJson = new JSONObject(result);
                   int errorCode = resultJson.optInt("error");
                   if (errorCode == 0) {
                       ToastUtil.show(TicklingActivity.this, "反馈成功");
                       finish();
                   } else {
                       ToastUtil.show(TicklingActivity.this, resultJson.optString("msg"));
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        },"uid",uidStr,"desc",contentStr,"phone",mobStr);
    }

    /**
     * Compresses one picked image into the directory from FileUtil.createCarLuBanMethod, leaving
     * files under the ignoreBy threshold uncompressed. Success and failure both post a
     * LuBanImgEvent with the index, failure with a null file, so fankuiMethod sees every attempt.
     */
    private void lubanZipMethod(File srcFile, final int index){
        Luban.with(this)
                .load(srcFile)                     //传人要压缩的图片
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setTargetDir(FileUtil.createCarLuBanMethod())   //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        LogUtil.i(TAG,"ticking file start:");
                    }
                    @Override
                    public void onSuccess(File file) {
                        EventBus.getDefault().post(new LuBanImgEvent(file,index));
                        LogUtil.i(TAG,"ticking file size:"+file.exists()+"====="+file.length());
                    }
                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new LuBanImgEvent(null,index));
                        LogUtil.i(TAG,"ticking file error:"+e.getMessage());
                    }
                }).launch();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the finished activity stops receiving events and is no
        // longer held as a subscriber by EventBus.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows one scanned image, lets the user crop or rotate it, uploads the crop for text recognition
 * and then shows, edits, copies or exports the returned lines. initView reads the image path and
 * any earlier result from the Intent and starts in crop mode. The check button writes the crop to
 * a new JPEG on a pool thread and posts it from another thread. The reply comes back as an
 * OcrEvent on the main thread, where it is stored as a record and the result layouts are shown.
 * EventBus stays registered from initView until onDestroy, and onPause writes the edited text back
 * to the record whose path is currently in imagePath.
 */
package com.cydanex.tscan.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;
import com.donkingliang.imageselector.utils.VersionUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.dialog.PicErrorDialog;
import com.cydanex.tscan.dialog.ResetNameDialog;
import com.cydanex.tscan.dialog.SaveFileDialog;
import com.cydanex.tscan.dialog.VipBuyHintDialog;
import com.cydanex.tscan.event.CameraFinishEvent;
import com.cydanex.tscan.event.OcrEvent;
import com.cydanex.tscan.event.PDFEvent;
import com.cydanex.tscan.event.RefushHomeEvent;
import com.cydanex.tscan.event.ResetImageNameEvent;
import com.cydanex.tscan.event.SaveFileEvent;
import com.cydanex.tscan.event.VipBuyDiaogEvent;
import com.cydanex.tscan.event.VipBuyEvent;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.TimeUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.db.DbOptrolUtil;
import com.cydanex.tscan.util.db.model.DiscernModel;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.http.OtherUtil;
import com.cydanex.tscan.view.camera.camera.CameraThreadPool;
import com.cydanex.tscan.view.crop.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscribes to several EventBus events from dialogs and network threads, and toggles which of the
 * crop, result, comparison and no-data layouts is visible to switch between the screen's modes.
 */
public class AutoResultActivity extends BaseActivity {
    private final String TAG = AutoResultActivity.class.getName();
    /**
     * imagePath starts as the Intent path and is replaced by the renamed path after a rename or by
     * the new crop file after recognition, so later renames, exports and onPause work on that
     * file; a non-empty disResultStr marks a record reopened from the home list.
     */
    private String imagePath, disResultStr;
    /**
     * Defaults to true when the Intent has no "isCamera" extra, which makes initView load the
     * image from a plain file path.
     */
    private boolean isCamera;
    private LoadingDialog loadingDialog;
    private VipBuyHintDialog vipBuyHintDialog;
    private ResetNameDialog resetNameDialog;
    private SaveFileDialog saveFileDialog;
    private DbOptrolUtil dbOptrolUtil;
    private PicErrorDialog picErrorDialog;
    private LinearLayout resultBottomLayout;
    private LinearLayout cropBottomLayout;
    private CropImageView bitMapImage;
    private TextView mTitleText;
    private ImageView mAboutImg;  //返回的按钮
    private TextView mResultText; //展示所有的结果内容
    private LinearLayout saveLayoutBtn;
    private EditText duibiReuslt; //删改操作
    private LinearLayout mDuiBiLayout; //对比布局
    private TextView mDuiBiWBText; //文本和对比字眼
    private LinearLayout mDuiBiBottomLayout; //对比按钮布局
    private LinearLayout mCopyBottomLayout; //复制按钮布局
    private LinearLayout mNoCheckDatalayout; //没有任何数据布局
    private ScrollView mResultScrollView; //展示的内容
    private ImageView mXiuGaiPicImg; // 修改图片
    private PhotoView ocrImgView; // 展示识别的滑动图片控件
    private LinearLayout mOnlyOverLayout;
    private LinearLayout mOverResultLayout;

    @Override
    public void initView() {
        vipBuyHintDialog = VipBuyHintDialog.newInstance();
        // Read before the title is set and before the image load below, both of which depend on
        // it.
        imagePath = getIntent().getStringExtra("imagePath");
        LogUtil.i(TAG, "生成的文件名称.." + imagePath);
        isCamera = getIntent().getBooleanExtra("isCamera", true);
        disResultStr = getIntent().getStringExtra("dis_data");
        // Registered here and unregistered only in onDestroy, so every @Subscribe method below
        // runs while the activity exists, even when it is paused.
        EventBus.getDefault().register(this);
        loadingDialog = LoadingDialog.newInstance();
        resetNameDialog = ResetNameDialog.newInstance();
        saveFileDialog = SaveFileDialog.newInstance();
        dbOptrolUtil = DbOptrolUtil.newInstance();
        picErrorDialog = PicErrorDialog.newInstance();

        mAboutImg = ViewUtil.find(this, R.id.about_back_image);
        mDuiBiWBText = ViewUtil.find(this, R.id.duibi_wenben_text);
        mCopyBottomLayout = ViewUtil.find(this, R.id.copy_bottom_layout);
        mDuiBiBottomLayout = ViewUtil.find(this, R.id.duibi_bottom_layout);
        mDuiBiLayout = ViewUtil.find(this, R.id.duibi_info_layout);
        duibiReuslt = ViewUtil.find(this, R.id.duibi_result_text);
        ocrImgView = ViewUtil.find(this, R.id.ocr_image_view);
        mXiuGaiPicImg = ViewUtil.find(this, R.id.xiugai_pic_name);
        mNoCheckDatalayout = ViewUtil.find(this, R.id.no_check_data_layout);
        saveLayoutBtn = ViewUtil.find(this, R.id.save_layout_btn);
        resultBottomLayout = ViewUtil.find(this, R.id.result_view_layout);
        cropBottomLayout = ViewUtil.find(this, R.id.crop_view_layout);
        mTitleText = ViewUtil.find(this, R.id.result_title_show);
        mResultText = ViewUtil.find(this, R.id.text_result_show);
        mResultScrollView = ViewUtil.find(this, R.id.result_scroll_show);
        mOnlyOverLayout = ViewUtil.find(this, R.id.only_over_layout);
        mOverResultLayout = ViewUtil.find(this, R.id.over_result_layout);

        // 默认展示截取的layout

        resultBottomLayout.setVisibility(View.GONE);
        // The screen opens in crop mode: the crop controls show and the result controls stay
        // hidden until recognition succeeds.
        cropBottomLayout.setVisibility(View.VISIBLE);
        bitMapImage = ViewUtil.find(this, R.id.crop_image_view);
        xzLayoutBtn = ViewUtil.find(this, R.id.image_xuanzhuan_btn_layout);
        mCheckBtn = ViewUtil.find(this, R.id.text_check_btn_layout);
        mTitleText.setText(getFileName(imagePath));
        // A record reopened from the home list shows its text, so onPause saves it back.
        if (OtherUtil.isNotEmpty(disResultStr)) {
            try {
                // The stored result is a JSON object whose "data" array holds one string per
                // recognised line, and joinLines turns it into newline-separated text for both the
                // editable and read-only views.
                String text = joinLines(new JSONObject(disResultStr).optJSONArray("data"));
                duibiReuslt.setText(text);
                mResultText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Text is selectable, and so copyable by long press, only for users the preferences mark
        // as VIP; isVipCanCopyMethod reapplies this after a purchase.
        boolean isVipCanCopy = sharedPreferencesUtil.getVipCanUsed(this);
        mResultText.setTextIsSelectable(isVipCanCopy);
        duibiReuslt.setTextIsSelectable(isVipCanCopy);

        // On Android Q and later, an image that did not come from the camera is loaded through a
        // content URI built from its path, and every other case loads the file directly; both the
        // crop view and the zoomable result view get the same image.
        if (VersionUtils.isAndroidQ() && (!isCamera)) {
            LogUtil.i(TAG, "其他android 版本的图片：" + imagePath);
            Uri uri = UriUtils.getImageContentUri(this, imagePath);
            Glide.with(this).load(uri).into(bitMapImage);
            Glide.with(this).load(uri).into(ocrImgView);
        } else {
            File file = new File(imagePath);
            LogUtil.i(TAG, "图片是andrid 10以上 或者 来自相机：" + file.length());
            Glide.with(this).load(file).into(bitMapImage);
            Glide.with(this).load(file).into(ocrImgView);
        }

        mAboutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCheckBtn.setOnClickListener(optrolClickListener);
        xzLayoutBtn.setOnClickListener(optrolClickListener);
        saveLayoutBtn.setOnClickListener(optrolClickListener);
        mOnlyOverLayout.setOnClickListener(optrolClickListener);
        mOverResultLayout.setOnClickListener(optrolClickListener);
        mXiuGaiPicImg.setOnClickListener(optrolClickListener);
        mDuiBiBottomLayout.setOnClickListener(optrolClickListener);
        mCopyBottomLayout.setOnClickListener(optrolClickListener);
    }

    // 获取不带扩展名的文件名称
    private String getFileName(String path) {
        try {
            String[] strings = path.split(File.separator);
            String resetPath = strings[strings.length - 1];
            return resetPath.substring(0, resetPath.indexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 检测按钮和旋转按钮
    private LinearLayout mCheckBtn, xzLayoutBtn;

    // 事件监听
    View.OnClickListener optrolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isVipCanCopy;
            int isCharge;
            switch (v.getId()) {
                // 修改图片名称
                case R.id.xiugai_pic_name:
                    File file = new File(imagePath);
                    // Renaming needs the file on disk; the new name comes back later as a
                    // ResetImageNameEvent handled by resetImageName.
                    if (!file.exists()) {
                        ToastUtil.show(AutoResultActivity.this, "该图片已失效，修改失败");
                        LogUtil.i(TAG, "修改名称的图片不存在");
                        return;
                    }
                    resetNameDialog.showDialog(AutoResultActivity.this, getFileName(imagePath));
                    break;
                // 旋转的操作按钮功能
                case R.id.image_xuanzhuan_btn_layout:
                    loadingDialog.showDialog(AutoResultActivity.this, true);
                    // The bitmap is reread from the file each press, so the angle in roates is an
                    // absolute turn from the saved image, not a step from the last one shown.
                    Uri imageContentUri = UriUtils.getImageContentUri(AutoResultActivity.this, imagePath);
                    Bitmap fileBitmap = ImageUtil.getBitmapFromUri(AutoResultActivity.this, imageContentUri);
                    // A failed decode closes the loading dialog here, because xuanzhaunImgMethod,
                    // which normally closes it, is not reached.
                    if (fileBitmap == null) {
                        loadingDialog.cancle();
                        return;
                    }
                    LogUtil.i(TAG, "旋转获取的bitmap:" + fileBitmap + "====width:" + fileBitmap.getWidth() + "====height:" + fileBitmap.getHeight());
                    // Wraps the index before use so the fifth press goes back to 90 degrees; e.g.
                    // after four presses the index is 4 and is reset to 0 here.
                    if (currRoateIndex >= 4) {
                        currRoateIndex = 0;
                    }
                    xuanzhaunImgMethod(fileBitmap);
                    break;
                // 检测操作功能
                case R.id.text_check_btn_layout:
                    loadingDialog.showDialog(AutoResultActivity.this, false);
                    // getCroppedImage returns the selected region; an empty result is reported as
                    // a zero-width or zero-height crop.
                    Bitmap bitmap = bitMapImage.getCroppedImage();
                    if (OtherUtil.isEmpty(bitmap)) {
                        loadingDialog.cancle();
                        ToastUtil.show(AutoResultActivity.this, "裁剪图片的宽高不能等于0");
                        return;
                    }
                    // The crop view now shows only the cropped bitmap, and doConfirmResult saves
                    // and uploads that same bitmap.
                    bitMapImage.setImageBitmap(bitmap);
                    try {
                        doConfirmResult(bitmap);
                    } catch (Exception e) {
                        ToastUtil.show(AutoResultActivity.this, "图片识别失败");
                        loadingDialog.cancle();
                        e.printStackTrace();
                    }
                    break;
                // 保存为文件
                case R.id.save_layout_btn:
                    saveFileDialog.showDialog(AutoResultActivity.this);
                    break;
                // 对比本文操作功能
                case R.id.duibi_bottom_layout:
                    // Enters comparison mode: the editable text shows, the result scroll view
                    // hides, and the tab label reads "文本" until copy mode sets it back to "对比".
                    mDuiBiWBText.setSelected(true);
                    mDuiBiWBText.setText("文本");
                    duibiReuslt.requestFocus();
                    mDuiBiLayout.setVisibility(View.VISIBLE);
                    mNoCheckDatalayout.setVisibility(View.GONE);
                    bitMapImage.setVisibility(View.GONE);
                    resultBottomLayout.setVisibility(View.VISIBLE);
                    mOnlyOverLayout.setVisibility(View.GONE);
                    mResultScrollView.setVisibility(View.GONE);
                    break;
                // 复制的操作功能
                case R.id.copy_bottom_layout:
                    // Copies the edited text into the read-only view first, so leaving comparison
                    // mode keeps the user's edits.
                    mResultText.setText(duibiReuslt.getText());
                    mDuiBiWBText.setSelected(false);
                    mDuiBiWBText.setText("对比");
                    duibiReuslt.clearFocus();
                    try {
                        String str = duibiReuslt.getText().toString();
                        // Copies to the clipboard only when the result view was already showing; a
                        // press coming from comparison mode just switches the view back.
                        if (mResultScrollView.getVisibility() == View.VISIBLE) {
                            isVipCanCopy = sharedPreferencesUtil.getVipCanUsed(AutoResultActivity.this);
                            isCharge = sharedPreferencesUtil.getIsCharge(AutoResultActivity.this);
                            if (!isVipCanCopy) {
                                // A non-VIP user gets the purchase dialog, whose flag is true when
                                // the charge setting is 0, and the early return leaves the layouts
                                // as they are.
                                vipBuyHintDialog.showDialog(AutoResultActivity.this, isCharge == 0);
                                return;
                            } else {
                                if (OtherUtil.isEmpty(str)) {
                                    ToastUtil.show(AutoResultActivity.this, "未从图片中解析到文字");
                                } else {
                                    ToastUtil.show(AutoResultActivity.this, "复制成功");
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("tscan", str);
                                    clipboard.setPrimaryClip(clip);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDuiBiLayout.setVisibility(View.GONE);
                    mNoCheckDatalayout.setVisibility(View.GONE);
                    bitMapImage.setVisibility(View.GONE);
                    resultBottomLayout.setVisibility(View.VISIBLE);
                    mOnlyOverLayout.setVisibility(View.GONE);
                    mResultScrollView.setVisibility(View.VISIBLE);
                    break;
                // 完成按钮的操作功能
                case R.id.over_result_layout:
                case R.id.only_over_layout:
                    // Both finish buttons post CameraFinishEvent so other screens can react before
                    // this one closes.
                    EventBus.getDefault().post(new CameraFinishEvent());
                    finish();
                    break;
            }
        }
    };

    // 修改文件名称后刷新首页面数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetImageName(ResetImageNameEvent resetImageNameEvent) {
        // The database record is looked up by the current imagePath, so a rename needs a record
        // saved for the file shown now.
        DiscernModel discernModel = dbOptrolUtil.discernModelsWithPath(imagePath);
        if (OtherUtil.isEmpty(discernModel)) {
            ToastUtil.show(this, "本条记录已失效，名称修改失败");
            Log.i(TAG, "数据库未查询到该条数据，请检查图片是否存在，图片地址为：" + imagePath);
            return;
        }
        String imageName = resetImageNameEvent.getImageName();
        int index = imagePath.lastIndexOf("/");
        // 换名字后的路径
        String newPath, oldPath;
        // Keeps the directory up to the last "/" and always adds ".jpg", e.g. "/d/PIC_a.jpg"
        // renamed to "note" becomes "/d/note.jpg".
        newPath = imagePath.substring(0, index + 1) + imageName + ".jpg";
        oldPath = imagePath;
        boolean flag = FileUtil.renameFileOrDir(oldPath, newPath);
        if (!flag) {
            LogUtil.i(TAG, "图片文件名字修改失败，请检查图片是否存在，图片地址为：" + oldPath);
            ToastUtil.show(this, "图片名称修改失败");
            return;
        }
        // imagePath is updated only after the file move succeeds, and the record's path and name
        // follow, so the file, title and record stay in step.
        imagePath = newPath;
        LogUtil.i(TAG, "文件名字修改成功状态：" + flag);
        ToastUtil.show(this, flag ? "修改成功" : "修改失败");
        mTitleText.setText(imageName);
        EventBus.getDefault().post(new RefushHomeEvent());
        discernModel.setFilePath(newPath);
        discernModel.setFileName(imageName);
        dbOptrolUtil.changeDiscernModel(discernModel);
    }

    // 旋转操作时候的角度
    private int[] roates = new int[]{90, 180, 270, 360};
    // 旋转角度的递增下标
    private int currRoateIndex = 0;

    // 旋转图片的公共方法
    private void xuanzhaunImgMethod(Bitmap bitmap) {
        try {
            loadingDialog.cancle();
            Matrix matrix = new Matrix();
            LogUtil.i(TAG, "旋转角度:" + roates[currRoateIndex]);
            matrix.setRotate(roates[currRoateIndex]);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            LogUtil.i(TAG, "旋转以前的bitmap->width:" + bitmap.getWidth() + "====height:" + bitmap.getHeight());
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            LogUtil.i(TAG, "旋转以后的bitmap->width:" + bitmap.getWidth() + "====height:" + bitmap.getHeight());
            bitMapImage.setImageBitmap(rotatedBitmap);
            // Not reached when createBitmap throws, so a failed rotation retries the same angle on
            // the next press.
            currRoateIndex += 1;
        } catch (Exception e) {
            Log.i(TAG, "旋转图片异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    // 执行截取到新文件在解析
    private void doConfirmResult(Bitmap bitmap) throws IOException {
        String format = String.format("PIC_%s.jpg", TimeUtil.currentTimeToYmd());
        String outFilePath = FileUtil.createCropPicFile(format);
        CameraThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(outFilePath);
                    FileOutputStream fos = new FileOutputStream(file);
                    // Quality 100 keeps the maximum JPEG quality for the recognition upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    loadingDialog.cancle();
                    LogUtil.e(TAG, "裁剪图片后生成新的文件,文件生成失败：" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    File file = new File(outFilePath);
                    LogUtil.i(TAG, "裁剪图片后生成新的文件,文件是否存在：" + (OtherUtil.isEmpty(file) ? false : file.exists()) + "======文件路径：" + (OtherUtil.isEmpty(file) ? "0" : file.getAbsolutePath()));
                    uploadImgFile(file, outFilePath);
                }
            }
        });
    }

    // 上传图片到ocr后台服务器
    private void uploadImgFile(File file, String outFilePath) {
        if (!file.exists()) {
            // This can run on the pool thread from doConfirmResult, so the dialog is shown through
            // runOnUiThread.
            runOnUiThread(() -> picErrorDialog.showDialog(this));
            return;
        }
        Map<String, String> value = new HashMap<>();
        value.put("api", "0");
        value.put("level", "0");
        value.put("uid", sharedPreferencesUtil.getUserIdStr(this));
        Map<String, File> fileParams = new HashMap<>();
        fileParams.put("pic", file);
        Log.i(TAG, "裁剪后上传文件大小：" + file.length() + "=====文件是否存在：" + file.exists());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String postfile = HttpUtil.postfile(Constants.OCR_API, value, fileParams);
                    OcrEvent ocrEvent = new OcrEvent(postfile, outFilePath);
                    // Posted from the network thread; subscribers use ThreadMode.MAIN, so
                    // picErrorEvent and showOcrResult run on the UI thread.
                    EventBus.getDefault().post(ocrEvent);
                } catch (Exception e) {
                    LogUtil.i(TAG, "图片上传异常" + e.getMessage());
                    e.printStackTrace();
                    // UI work after a network failure is moved to the main thread because this
                    // catch runs on the upload thread.
                    runOnUiThread(() -> {
                        loadingDialog.cancle();
                        ToastUtil.show(AutoResultActivity.this, "图片上传异常");
                    });
                }
            }
        }).start();
    }

    // 识别结果返回时关闭图片错误弹框; the higher priority runs this before showOcrResult, which may open it again
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void picErrorEvent(OcrEvent picErrorEvent) {
        picErrorDialog.cancle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOcrResult(OcrEvent ocrEvent) {
        try {
            loadingDialog.cancle();
            String result = ocrEvent.getResult();
            // From here imagePath is the cropped file, so renames, exports and onPause work on the
            // crop rather than on the image the screen opened with.
            imagePath = ocrEvent.getImagePath();
            Glide.with(this).load(imagePath).into(ocrImgView);
            // 修改图片名称按钮展示
            mXiuGaiPicImg.setVisibility(View.VISIBLE);

            LogUtil.i(TAG, "图片识别结果：" + result);
            JSONObject jsonObject = new JSONObject(result);
            int error = jsonObject.optInt("error");
            if (error == 0) {
                // A new record is stored for a fresh scan, or for a reopened one whose crop frame
                // was moved, so an unchanged reopened record is not duplicated.
                if (OtherUtil.isEmpty(disResultStr) || bitMapImage.isMoved()) {
                    saveDiscernModel(result, imagePath);
                    EventBus.getDefault().post(new RefushHomeEvent());
                }
                mNoCheckDatalayout.setVisibility(View.GONE);
                bitMapImage.setVisibility(View.GONE);
                cropBottomLayout.setVisibility(View.GONE);
                resultBottomLayout.setVisibility(View.VISIBLE);
                mOnlyOverLayout.setVisibility(View.GONE);
                mResultScrollView.setVisibility(View.VISIBLE);
                JSONArray data = jsonObject.optJSONArray("data");
                // An empty "data" array switches to the no-data layout with only the finish
                // button; a missing array throws here and is logged by the catch below.
                if (data.length() == 0) {
                    mNoCheckDatalayout.setVisibility(View.VISIBLE);
                    mResultScrollView.setVisibility(View.GONE);
                    cropBottomLayout.setVisibility(View.GONE);
                    resultBottomLayout.setVisibility(View.GONE);
                    mOnlyOverLayout.setVisibility(View.VISIBLE);
                }
                String text = joinLines(data);
                duibiReuslt.setText(text);
                // Puts the cursor after the last character so editing in comparison mode starts at
                // the end.
                duibiReuslt.setSelection(text.length());
                mResultText.setText(text);
            } else if (error == 2) {
                // 图片错误弹框处理
                picErrorDialog.showDialog(this);
            } else {
                ToastUtil.show(this, "解析失败->" + jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            // JSON parse errors in the reply are only logged, and the loading dialog was already
            // closed on the first line of the try.
            LogUtil.i(TAG, "图片识别结果数据解析异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends each element followed by a newline, e.g. ["a","b"] gives "a\nb\n" and an empty array
     * gives ""; non-string elements are converted by optString.
     */
    private static String joinLines(JSONArray data) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            stringBuffer.append(data.optString(i));
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }

    // 保存识别结果
    private void saveDiscernModel(String resultStr, String newImagePath) {
        DiscernModel discernModel = new DiscernModel();
        discernModel.setUserid(sharedPreferencesUtil.getUserIdStr(this));
        discernModel.setCamera(isCamera);
        discernModel.setFilePath(newImagePath);
        discernModel.setFileName(getFileName(newImagePath));
        discernModel.setDateTime(TimeUtil.yearMonthDayMethod());
        discernModel.setTimestamp(System.currentTimeMillis());
        discernModel.setDiscernResult(resultStr);
        discernModel.save();
    }

    // 保存pdf文件完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pdfEvent(PDFEvent pdfEvent) {
        loadingDialog.cancle();
        if (pdfEvent.getError() == 0) {
            ToastUtil.show(this, "pdf文件保存成功");
        } else {
            ToastUtil.show(this, "pdf文件保存失败");
        }
        LogUtil.i(TAG, "PDF文件创建状态：" + pdfEvent.getError());
    }

    // 点击去购买,重新购买vip
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipBuyMethod(VipBuyDiaogEvent vipBuyDiaogEvent) {
        startActivity(new Intent(this, VipBuyActivity.class));
    }

    // 购买成功后的是否能复制
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isVipCanCopyMethod(VipBuyEvent vipBuyEvent) {
        boolean vipCanCopy = sharedPreferencesUtil.getVipCanUsed(this);
        mResultText.setTextIsSelectable(vipCanCopy);
        duibiReuslt.setTextIsSelectable(vipCanCopy);
    }

    // 点击保存文件的操作数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveFileMathod(SaveFileEvent saveFileEvent) {
        boolean isVipCanSave = sharedPreferencesUtil.getVipCanUsed(this);
        int isCharge = sharedPreferencesUtil.getIsCharge(this);
        if (!isVipCanSave) {
            vipBuyHintDialog.showDialog(this, isCharge == 0);
            return;
        }
        LogUtil.i(TAG, "保存文件数据:" + saveFileEvent.getType());
        if (saveFileEvent.getType() == 1) {//需要保存txt文件
            try {
                String resultText = duibiReuslt.getText().toString();
                String filename = getFileName(imagePath);
                // String.replace changes every "PIC" in the name, e.g. "PIC_a" gives "TXT_a", and
                // savFileToSD returns 0 on success.
                String type = filename.replace("PIC", "TXT");
                int error = FileUtil.savFileToSD(type + ".txt", resultText);
                if (error == 0) {
                    ToastUtil.show(this, "TXT文件已保存至sd卡tscan目录");
                } else {
                    ToastUtil.show(this, "TXT文件保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//需要保存PDF文件
            try {
                // The dialog stays open after this branch unless saving throws; otherwise it is
                // closed when pdfEvent receives the PDFEvent.
                loadingDialog.showDialog(this, true);
                String resultText = duibiReuslt.getText().toString();
                String filename = getFileName(imagePath);
                filename = filename.replace("PIC", "PDF");
                FileUtil.savePdfFileMethod(filename + ".pdf", resultText);
                ToastUtil.show(this, "PDF文件已保存至sd卡tscan目录");
            } catch (Exception e) {
                ToastUtil.show(this, "PDF文件保存失败");
                loadingDialog.cancle();
                LogUtil.i(TAG, "pdf文件保存失败：" + e.getMessage());
            }
        }
    }

    // 退出当前页面时候的操作
    @Override
    protected void onPause() {
        super.onPause();
        String result = duibiReuslt.getText().toString();
        LogUtil.i(TAG, "----->>>>onPause:" + result);
        DiscernModel discernModel = dbOptrolUtil.discernModelsWithPath(imagePath);
        if (OtherUtil.isNotEmpty(discernModel)) {
            String discernResult = discernModel.getDiscernResult();
            try {
                JSONObject jsonObject = new JSONObject(discernResult);
                JSONArray dataArray = new JSONArray();
                // The whole edited text goes in as one array element, replacing the per-line array
                // from the server, while the other fields of the stored JSON are kept.
                dataArray.put(result);
                jsonObject.put("data", dataArray);
                // The update is keyed by the record's timestamp, not by its path.
                int changeInt = dbOptrolUtil.updateResultDiscernModel(jsonObject.toString(), discernModel.getTimestamp());
                LogUtil.i(TAG, "----->>>>" + changeInt);
                EventBus.getDefault().post(new RefushHomeEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayout() {
        // Layout used for the screen; initView finds all its views by id in this layout.
        return R.layout.activity_auto_result;
    }
}

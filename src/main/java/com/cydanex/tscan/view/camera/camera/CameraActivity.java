/*
 * Runs a camera screen that previews through a CameraView and lets the user toggle the torch, take
 * a photo or pick one from an album screen, then passes the chosen image path to
 * AutoResultActivity and closes. A capture goes from the shutter listener to takePicture's
 * callback, which is posted to the main thread. There the bitmap is shown in the album thumbnail,
 * then written as a JPEG on CameraThreadPool to the path built in onResume. The thumbnail
 * ImageView carries the bitmap between these steps, because doConfirmResult reads it back from the
 * view's drawable. The camera control asks for camera permission through permissionCallback, and a
 * CameraFinishEvent posted on EventBus also closes the screen.
 */
package com.cydanex.tscan.view.camera.camera;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.abstract_interface.NoDoubleClickListener;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.event.CameraFinishEvent;
import com.cydanex.tscan.ui.AutoResultActivity;
import com.cydanex.tscan.ui.ImageCameraActivity;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.PermissionsUtils;
import com.cydanex.tscan.util.TimeUtil;
import com.cydanex.tscan.util.ToastUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.bar.StatusNavUtils;
import com.cydanex.tscan.util.http.OtherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相机页面
 */

public class CameraActivity extends BaseActivity {

    private ImageView mBackImg;
    /**
     * Built while the activity is constructed on the UI thread, so it uses the main looper and
     * every Runnable posted here runs on the UI thread.
     */
    private Handler handler = new Handler();

    private CameraView cameraView;
    private ImageView lightButton;
    private ImageView takePhotoBtn;
    private ImageView displayImageView;

    /**
     * 照片保存路径
     */
    private String outFilePath;
    private PermissionsUtils permissionsUtils;
    /**
     * The permissions passed to PermissionsUtils.chekPermissions when the camera control asks for
     * access.
     */
    private String[] permissArr = {Manifest.permission.CAMERA};

    /**
     * Matched in onActivityResult to recognise the result of the album screen.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    public static final String CONTENT_TYPE_GENERAL = "general";

    /**
     * Intent extra read by initParams; when it is absent, contentType falls back to
     * CONTENT_TYPE_GENERAL.
     */
    public static final String KEY_CONTENT_TYPE = "contentType";
    private String contentType;

    @Override
    public void initView() {
        StatusNavUtils.setStatusBarColor(this, Color.TRANSPARENT);
        // Registered here and unregistered in onDestroy so that finishEvent can receive
        // CameraFinishEvent for the activity's whole life.
        EventBus.getDefault().register(this);
        permissionsUtils = PermissionsUtils.getInstance();
        mBackImg = ViewUtil.find(this, R.id.back_image_view);
        cameraView = ViewUtil.find(this, R.id.camera_view);
        // Set before onResume starts the preview, so the control can ask for permission on its
        // first start.
        cameraView.getCameraControl().setPermissionCallback(permissionCallback);
        lightButton = ViewUtil.find(this, R.id.light_button);
        lightButton.setOnClickListener(lightButtonOnClickListener);
        takePhotoBtn = ViewUtil.find(this, R.id.take_photo_button);
        displayImageView = ViewUtil.find(this, R.id.album_button);
        displayImageView.setOnClickListener(albumButtonOnClickListener);
        takePhotoBtn.setOnClickListener(takeButtonOnClickListener);

        // Sets the starting orientation from the current configuration; later rotations come
        // through onConfigurationChanged.
        setOrientation(getResources().getConfiguration());
        initParams();

        mBackImg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Stops the camera before closing so the preview is released even before onPause
                // runs.
                cameraView.getCameraControl().stop();
                finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.bd_ocr_take_picture;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the preview stops whenever the screen leaves the foreground and
        // starts again on return.
        cameraView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each resume builds a new target file, such as PIC_ followed by the formatted time
            // and .jpg. If this throws, outFilePath keeps the path from the last resume, or stays
            // null on the first.
            String currentTime = TimeUtil.currentTimeToYmd();
            String imgName = String.format("PIC_%s.jpg", currentTime);
            outFilePath = FileUtil.createCameraPicFile(imgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the preview after the output path is prepared, so a capture always has a target
        // path to write to.
        cameraView.start();
    }

    private void initParams() {
        this.contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        if (contentType == null) {
            this.contentType = CONTENT_TYPE_GENERAL;
        }
    }

    /**
     * 恢复拍照
     */
    private void showTakePicture() {
        // Resumes the preview, then syncs the torch icon with the control's current flash mode.
        cameraView.getCameraControl().resume();
        updateFlashMode();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishEvent(CameraFinishEvent event) {
        finish();
    }

    // 闪光灯模式：0 关闭，1 常亮
    private void updateFlashMode() {
        // Only mode 1 selects the button; mode 0 or any other value shows it unselected.
        if (cameraView.getCameraControl().getFlashMode() == 1) {
            lightButton.setSelected(true);
        } else {
            lightButton.setSelected(false);
        }
    }

    private NoDoubleClickListener albumButtonOnClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The picked image comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
            ImageCameraActivity.openActivity(CameraActivity.this, REQUEST_CODE_PICK_IMAGE);
        }
    };

    private NoDoubleClickListener lightButtonOnClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Toggles between 0 and 1; any mode other than 0 is switched to 0.
            if (cameraView.getCameraControl().getFlashMode() == 0) {
                cameraView.getCameraControl().setFlashMode(1);
            } else {
                cameraView.getCameraControl().setFlashMode(0);
            }
            updateFlashMode();
        }
    };

    private NoDoubleClickListener takeButtonOnClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Answers arrive in takePictureCallback, which posts to handler so the view work runs
            // on the UI thread.
            cameraView.takePicture(takePictureCallback);
        }
    };

    private CameraView.OnTakePictureCallback takePictureCallback = new CameraView.OnTakePictureCallback() {
        @Override
        public void onPictureTaken(final Bitmap bitmap) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("byl","------------>>>>>>>>>bitmap->" +bitmap);
                    // Must come before doConfirmResult, which takes the bitmap back from this
                    // view's drawable to save it.
                    displayImageView.setImageBitmap(bitmap);
                    doConfirmResult();
                }
            });
        }
    };

    private void doConfirmResult() {

        // Runs the file write off the UI thread, on CameraThreadPool.
        CameraThreadPool.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        File file = null;
                        try {
                            file = new File(outFilePath);
                            FileOutputStream fos = new FileOutputStream(file);
                            // setImageBitmap placed a BitmapDrawable in the view, which makes this
                            // cast hold.
                            Bitmap bitmap = ((BitmapDrawable) displayImageView.getDrawable()).getBitmap();
                            // Quality 100 is the top JPEG quality, so the saved file keeps as much
                            // of the capture as JPEG allows.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (Exception e) {
                            // No picture was written (or no path was made in onResume): back to
                            // the live preview instead of the result screen.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTakePicture();
                                }
                            });
                            return;
                        }

                        // isCamera true marks a camera capture; the album path in onActivityResult
                        // sends false with the picked path.
                        Intent intent = new Intent();
                        intent.setClass(CameraActivity.this, AutoResultActivity.class);
                        intent.putExtra("imagePath", outFilePath);
                        intent.putExtra("isCamera", true);
                        startActivity(intent);

                        // Closes the camera so that going back from the result screen does not
                        // return to it.
                        finish();
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig);
    }

    private void setOrientation(Configuration newConfig) {
        // Maps the screen to a camera angle. Landscape with rotation 0 or 90 gives 90, and
        // landscape with rotation 180 or 270 gives 270. Portrait, and any other orientation, gives
        // 0.
        int ori;
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        int rotation = d.getRotation();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    ori = 90;
                } else {
                    ori = 270;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ori = 0;
                break;
            default:
                ori = 0;
        }
        cameraView.setOrientation(ori);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the album request is handled here; any other request code falls through with no
        // action.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (data != null) {
                // A null or empty "select_result" list means nothing was picked, so the preview
                // resumes and the screen stays open.
                ArrayList<String> imgPath = data.getStringArrayListExtra("select_result");
                if (!OtherUtil.isListNotEmpty(imgPath)) {
                    cameraView.getCameraControl().resume();
                    return;
                }
                //数据返回后都是imgpath[0]
                Intent intent = new Intent();
                intent.setClass(CameraActivity.this, AutoResultActivity.class);
                // Only the first selected path is used, even when the list holds more than one.
                intent.putExtra("imagePath", imgPath.get(0));
                intent.putExtra("isCamera", false);
                startActivity(intent);

                finish();
            } else {
                // No result intent at all, for example when the album screen closes without one,
                // also resumes the preview.
                cameraView.getCameraControl().resume();
            }
        }
    }

    PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public boolean onRequestPermission() {
            // 使用自定义的动态权限申请
            permissionsUtils.chekPermissions(CameraActivity.this, permissArr, permissCallBack);
            return false;
        }
    };

    PermissionsUtils.IPermissionsResult permissCallBack = new PermissionsUtils.IPermissionsResult() {

        @Override
        public void passPermissons() {
            // Once access is granted, the camera control is told to check the permission again.
            cameraView.getCameraControl().refreshPermission();
        }

        @Override
        public void forbitPermissons() {
            // On denial only a toast is shown; the preview is not restarted here.
            ToastUtil.show(getApplicationContext(), R.string.camera_permission_required);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionsUtils, which calls passPermissons or
        // forbitPermissons on permissCallBack.
        permissionsUtils.onRequestPermissionsResult(CameraActivity.this, requestCode, permissions, grantResults);
    }

    private void doClear() {
        // Cancels the shared autofocus timer in CameraThreadPool when the screen is destroyed.
        CameraThreadPool.cancelAutoFocusTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView so that EventBus drops this destroyed activity.
        EventBus.getDefault().unregister(this);
        doClear();
    }
}

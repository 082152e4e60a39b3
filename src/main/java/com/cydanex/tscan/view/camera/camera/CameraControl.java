/*
 * Drives the back camera through the android.hardware.Camera API for a SurfaceHolder it registers
 * itself on. start checks the CAMERA permission, opens the first back-facing camera, applies the
 * display rotation and the remembered flash mode, and starts an autofocus timer. The preview
 * begins in start when the surface already exists, or later in surfaceCreated. takePicture decodes
 * and rotates the JPEG on a CameraThreadPool thread. stop cancels the timer and releases the
 * camera, after which start can open it again.
 */
package com.cydanex.tscan.view.camera.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.cydanex.tscan.util.LogUtil;

import java.io.IOException;

/**
 * 后置摄像头：预览、闪光灯、定时对焦、拍照
 */
public class CameraControl implements SurfaceHolder.Callback {
    private static final String TAG = CameraControl.class.getName();

    private Context context;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview is only attached while it is
     * true.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Reused for each camera checked in start; once a back camera is found, it keeps that camera's
     * sensor orientation for getRotation.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private PermissionCallback permissionCallback;
    // 屏幕旋转角度
    private int orientation;
    // 闪光灯模式：0 关闭，1 常亮
    private int flashMode;

    public CameraControl(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
        holder.addCallback(this);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public void start() {
        // Already open: repeated calls do nothing, so stop must run before the camera can be
        // opened again.
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without permission nothing is opened; refreshPermission runs start again once the
            // permission has been granted.
            if (permissionCallback != null) {
                permissionCallback.onRequestPermission();
            }
            return;
        }
        // Camera.open throws RuntimeException when the camera is in use or unavailable; camera
        // then stays null and start returns just below.
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    break;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "相机打开失败:" + e.getMessage());
        }
        if (camera == null) {
            return;
        }
        camera.setDisplayOrientation(getRotation());
        // Reapplies the mode chosen while the camera was closed.
        setFlashMode(flashMode);
        if (surfaceReady) {
            startPreview();
        }
        CameraThreadPool.createAutoFocusTimerTask(new Runnable() {
            @Override
            public void run() {
                // Reads the field once, so the null check and autoFocus use the same object even
                // if stop clears the field meanwhile.
                Camera focusCamera = camera;
                try {
                    if (focusCamera != null) {
                        focusCamera.autoFocus(null);
                    }
                } catch (RuntimeException e) {
                    // 预览未开始或相机已释放时对焦失败，等下一次
                }
            }
        });
    }

    public void stop() {
        CameraThreadPool.cancelAutoFocusTimer();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // 拍照后恢复预览
    public void resume() {
        // The Camera API stops the preview when a picture is taken, so it stays frozen until this
        // runs.
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void refreshPermission() {
        start();
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        // Stored even when no camera is open, so start can apply it; 1 selects torch and any other
        // value turns the flash off.
        this.flashMode = flashMode;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "闪光灯设置失败:" + e.getMessage());
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (camera != null) {
            camera.setDisplayOrientation(getRotation());
        }
    }

    // 后置摄像头画面转正所需的角度
    private int getRotation() {
        // Adding 360 before the modulo keeps the result non-negative. With a sensor orientation of
        // 90, screen 0 gives 90, screen 90 gives 0 and screen 270 gives (90 - 270 + 360) % 360 =
        // 180.
        return (cameraInfo.orientation - orientation + 360) % 360;
    }

    public void takePicture(final CameraView.OnTakePictureCallback callback) {
        if (camera == null) {
            return;
        }
        // Captured before the shot, so a rotation change during capture does not affect this
        // picture.
        final int rotation = getRotation();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Decoding and rotating run on a pool thread, so the callback is also called there
                // and not on the main thread.
                CameraThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotation);
                        // Rotating by the saved angle turns the sensor image upright for the
                        // screen orientation at the moment of capture.
                        callback.onPictureTaken(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                    }
                });
            }
        });
    }

    private void startPreview() {
        try {
            // setPreviewDisplay must come before startPreview; it throws IOException when the
            // surface cannot be used.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.e(TAG, "预览失败:" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If start ran before the surface existed, this is where its preview begins.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open and only the preview stops; surfaceCreated restarts it.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}

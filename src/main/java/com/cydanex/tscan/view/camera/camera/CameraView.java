/*
 * A SurfaceView that passes its own holder to a CameraControl in the constructor, so surface
 * creation and destruction reach that control. It forwards start, stop, orientation and capture to
 * it. getCameraControl exposes the control for its other settings, such as flash mode and the
 * permission callback.
 */
package com.cydanex.tscan.view.camera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览，拍照由 CameraControl 完成
 */
public class CameraView extends SurfaceView {

    private CameraControl cameraControl;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraControl = new CameraControl(context, getHolder());
    }

    public void start() {
        cameraControl.start();
    }

    public void stop() {
        cameraControl.stop();
    }

    // 屏幕旋转角度：0、90、270
    public void setOrientation(int degrees) {
        cameraControl.setOrientation(degrees);
    }

    public void takePicture(OnTakePictureCallback callback) {
        cameraControl.takePicture(callback);
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    /**
     * Receives the rotated photo on a CameraThreadPool thread, not on the main thread.
     */
    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }
}

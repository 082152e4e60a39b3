/*
 * Static helper, not an Activity subclass, that opens the image selector for one picture without a
 * camera option.
 */
package com.cydanex.tscan.ui;

import android.app.Activity;

import com.donkingliang.imageselector.utils.ImageSelector;

/**
 * 相册选图：结果在 "select_result" 里，只有一张
 */
public class ImageCameraActivity {

    public static void openActivity(Activity activity, int requestCode) {
        ImageSelector.builder()
                .useCamera(false)
                .setSingle(true)
                .start(activity, requestCode);
    }
}

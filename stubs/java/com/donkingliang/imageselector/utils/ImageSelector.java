// Stand-in for the ImageSelector library (com.donkingliang.imageselector): the builder that opens
// ImageSelectorActivity, with only the members the app calls.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String USE_CAMERA = "use_camera";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera;

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        // The stand-in picks one picture only, which is all the app asks for.
        public Builder setSingle(boolean single) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(USE_CAMERA, useCamera);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

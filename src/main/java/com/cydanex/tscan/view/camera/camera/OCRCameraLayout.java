package com.cydanex.tscan.view.camera.camera;

public class OCRCameraLayout {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
}

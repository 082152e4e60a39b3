package com.cydanex.tscan.view.camera.camera;

/**
 * Called by the camera control when the CAMERA permission is missing.
 */
public interface PermissionCallback {
    boolean onRequestPermission();
}

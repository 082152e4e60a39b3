/*
 * Tests the camera screen on Robolectric's camera shadow, with native graphics so JPEGs are really
 * encoded and decoded. ShotCamera replaces Camera: open records the camera in last, and
 * takePicture stops the preview and returns the JPEG prepared in backCamera. backCamera runs
 * before each test: it registers one back camera at orientation 90 and builds a 40x20 JPEG. Tests
 * tap buttons, then check the started activity, the preview state or the flash parameter.
 */
package com.cydanex.tscan.view.camera.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.ui.AutoResultActivity;
import com.donkingliang.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * NATIVE graphics makes Bitmap compress and decode real pixels, which the width and height checks
 * need.
 */
@Config(shadows = CameraActivityTest.ShotCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest extends AppTest {

    /** A camera whose shot gives the JPEG in jpeg (Robolectric's gives none); last is the one opened last. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Static because the shadowed open is static; backCamera resets both before each test.
         */
        static Camera last;
        static byte[] jpeg;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to Robolectric's open and keeps its camera so tests can inspect it.
            return last = ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            stopPreview(); // as a device does for the shot
            // Only the JPEG callback is fired, with a null camera argument.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Cleared so a test can assert that no camera was opened.
        ShotCamera.last = null;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // 40 wide by 20 high, a landscape frame.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShotCamera.jpeg = jpeg.toByteArray();
    }

    @Test
    public void shotIsSavedUprightAndOpensResult() throws Exception {
        grant(Manifest.permission.CAMERA);
        CameraActivity activity = launch(CameraActivity.class);
        activity.findViewById(R.id.take_photo_button).performClick();
        Intent[] started = new Intent[1];
        // Saving finishes asynchronously, so poll until the result screen has started.
        idleUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(AutoResultActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("isCamera", false));
        // The sensor lies 90 degrees from the portrait screen, so the landscape frame is saved upright.
        Bitmap saved = BitmapFactory.decodeFile(started[0].getStringExtra("imagePath"));
        assertEquals(20, saved.getWidth());
        // 20 by 40: the 40x20 frame turned 90 degrees.
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void shotThatCannotBeWrittenGoesBackToThePreview() throws Exception {
        // The picture folder is a file, so the shot cannot be written there.
        File blocked = blockPictureFolder();
        try {
            grant(Manifest.permission.CAMERA);
            CameraActivity activity = launch(CameraActivity.class);
            activity.findViewById(R.id.take_photo_button).performClick();
            // After the failed write the preview must restart, with no result screen and the
            // activity still open.
            idleUntil(() -> shadowOf(ShotCamera.last).isPreviewing());
            assertNull(nextStarted());
            assertFalse(activity.isFinishing());
        } finally {
            // Removes the blocking file so later tests can write pictures.
            blocked.delete();
        }
    }

    @Test
    public void lightButtonTogglesTorch() {
        grant(Manifest.permission.CAMERA);
        CameraActivity activity = launch(CameraActivity.class);
        View light = activity.findViewById(R.id.light_button);
        light.performClick();
        assertTrue(light.isSelected());
        // The first tap selects the button and sets the torch mode; the second, after the pause,
        // deselects it and sets flash off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShotCamera.last.getParameters().getFlashMode());
        idleFor(1100);
        light.performClick();
        assertFalse(light.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShotCamera.last.getParameters().getFlashMode());
    }

    @Test
    public void albumResultOpensResultAndEmptyResultResumesPreview() {
        grant(Manifest.permission.CAMERA);
        CameraActivity activity = launch(CameraActivity.class);
        activity.findViewById(R.id.album_button).performClick();
        Intent album = nextStarted();
        assertEquals(ImageSelectorActivity.class.getName(), album.getComponent().getClassName());

        // Stopped first, so the check below proves the empty result restarted the preview.
        ShotCamera.last.stopPreview();
        // An empty select_result list means nothing was picked, so the preview resumes and nothing
        // starts.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>()));
        assertTrue(shadowOf(ShotCamera.last).isPreviewing());
        assertNull(nextStarted());

        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/sdcard/a.jpg"))));
        Intent result = nextStarted();
        assertEquals(AutoResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", result.getStringExtra("imagePath"));
        // A picked path opens the result screen with that path and isCamera false.
        assertFalse(result.getBooleanExtra("isCamera", true));
    }

    @Test
    public void missingPermissionIsAskedForThenCameraOpens() {
        CameraActivity activity = launch(CameraActivity.class);
        // Without the permission the screen asks only for CAMERA and opens no camera.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(ShotCamera.last);

        grant(Manifest.permission.CAMERA);
        // Reporting the grant through the same request code is what opens the camera.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ShotCamera.last);
    }
}

/*
 * Lazily created singleton that checks runtime permissions and reports through IPermissionsResult.
 * chekPermissions stores the callback and either answers at once or asks the system for the
 * missing permissions. The activity must then forward its onRequestPermissionsResult here. With
 * request code 100, passPermissons follows only when every permission was granted, and
 * forbitPermissons follows otherwise.
 */
package com.cydanex.tscan.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    /**
     * Only the latest callback is kept; a second check before the first answer replaces it.
     */
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Answers passPermissons() at once when every permission is held, else asks for the missing
     * ones; onRequestPermissionsResult then gives the answer.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or arriving with no stored callback, are ignored.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // Starts false for an empty result, which the system gives when the request is cancelled,
        // so a cancel counts as a refusal.
        boolean allGranted = grantResults.length > 0;
        // A single refusal among several, for example camera granted but storage denied, leads to
        // forbitPermissons.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}

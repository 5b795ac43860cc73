/*
 * Asks for camera or external-storage write permission unless it is already granted, using the
 * support helpers so the same calls work on older API levels. The answer comes back through the
 * activity's onRequestPermissionsResult with the given request code. When the permission is
 * already held, nothing is requested and no callback follows.
 */
package com.zenmebex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {
    public static void requestCameraPermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static void requestWriteExternalStoragePermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    private static void requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}

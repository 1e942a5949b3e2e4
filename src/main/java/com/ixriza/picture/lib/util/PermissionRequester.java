package com.ixriza.picture.lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixriza.picture.lib.PictureSelectionModel;

/**
 * The permission to read the device's media, asked for on the host activity with request code
 * {@link #REQUEST_CODE}; the host passes a grant on to {@link #onPermissionGranted}.
 */
public final class PermissionRequester {

    public static final int REQUEST_CODE = 1;

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The selection waiting for the grant. */
    private static PictureSelectionModel pending;

    private PermissionRequester() {
    }

    public static boolean isGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity, PictureSelectionModel model) {
        pending = model;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }

    /**
     * Opens the selection that waited for the permission, if it is of the given kind.
     */
    public static void onPermissionGranted(Activity activity, int mediaType) {
        PictureSelectionModel model = pending;
        if (model != null && model.getChooseMode() == mediaType && isGranted(activity)) {
            pending = null;
            model.open(activity);
        }
    }
}

/*
 * Wraps PermissionManager requests for camera and storage permissions behind a two-method
 * callback. Each check first asks PermissionUtil whether every needed permission is already
 * granted and, if so, calls onGranted before returning, with no request made. Otherwise it
 * requests the permissions and forwards the listener's outcome. On denial the callback gets a
 * single permission name rather than the denied list, chosen separately in each method. A null
 * callback is allowed on every path and just gets no call.
 */
package com.ixriza.sdk.media;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionUtil;

import java.util.List;

public class PermissionChecker {

    /**
     * Needs CAMERA and WRITE_EXTERNAL_STORAGE together; if only one is granted, both are still
     * requested.
     */
    public static void checkCameraAndStoragePermission(final Activity activity, final PermissionCallback callback) {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(null != callback){
                callback.onGranted();
            }
            return;
        }
        // activity and callback are final because the anonymous listener captures them for use
        // when the result arrives.
        PermissionManager.getInstance(activity).request(new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new OnPermissionResultListener() {

                    @Override
                    public void onGranted() {
                        if(null != callback){
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The denied list is ignored and the permissions are checked again,
                        // reporting CAMERA first when both are missing. If both checks now pass,
                        // no callback method runs.
                        if (null != callback) {
                            if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                callback.onDenied(Manifest.permission.CAMERA);
                            } else if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }

                    }
                });

    }

    /**
     * Only CAMERA is checked and requested, and a denial always reports CAMERA.
     */
    public static void checkCameraPermission(final Activity activity, final PermissionCallback callback) {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if(null != callback){
                callback.onGranted();
            }
            return;
        }
        PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.CAMERA}, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                if (null != callback) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                if (null != callback) {
                    callback.onDenied(Manifest.permission.CAMERA);
                }
            }
        });
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked and requested, and a denial always reports it.
     */
    public static void checkExternalStoragePermission(final Activity activity, final PermissionCallback callback) {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            if(null != callback){
                callback.onGranted();
            }
            return;
        }
        PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                if (null != callback) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                if (null != callback) {
                    callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }

    /**
     * Needs both write and read storage; a denial reports WRITE_EXTERNAL_STORAGE even when only
     * READ_EXTERNAL_STORAGE was refused.
     */
    public static void checkStoragePermission(final Activity activity, final PermissionCallback callback) {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && PermissionUtil.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(null != callback){
                callback.onGranted();
            }
            return;
        }
        PermissionManager.getInstance(activity).request(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new OnPermissionResultListener() {

                    @Override
                    public void onGranted() {
                        if(null != callback){
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        if (null != callback) {
                            callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
    }


    /**
     * onDenied receives one android.Manifest.permission constant, picked by the check that was
     * called.
     */
    public static interface PermissionCallback{
        void onGranted();
        void onDenied(String permission);
    }

}

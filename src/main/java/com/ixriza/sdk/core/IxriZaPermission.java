package com.ixriza.sdk.core;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionRequestOptions;

/**
 * 动态权限申请. Each request goes through PermissionManager, which answers onGranted() at once when
 * every permission is already held, and otherwise asks the user on its invisible screen. The
 * overloads with messages show them before asking (requestMsg) and after a refusal (deniedMsg),
 * with retry and settings buttons; the others ask without dialogs of their own.
 */
public class IxriZaPermission {

    /**
     * Storage: from Android 13 (API 33) on, WRITE_EXTERNAL_STORAGE is no longer a runtime
     * permission, while an app targeting API 32 or lower, as this one does, still asks for
     * READ_EXTERNAL_STORAGE there and the user answers the platform's media access dialog. So there
     * the storage request asks for READ_EXTERNAL_STORAGE alone.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * 申请SD卡读写权限
     */
    public static void requestSDCardPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(storagePermissions(), listener);
    }

    /**
     * 申请SD卡读写权限, with the reason shown before asking and the message shown after a refusal.
     */
    public static void requestSDCardPermission(Context context, String requestMsg, String deniedMsg,
                                               OnPermissionResultListener listener) {
        requestPermission(context, requestMsg, deniedMsg, listener, storagePermissions());
    }

    /**
     * 申请权限, with the reason shown before asking and the message shown after a refusal.
     */
    public static void requestPermission(Context context, String requestMsg, String deniedMsg,
                                         OnPermissionResultListener listener, String... permissions) {
        PermissionRequestOptions options = new PermissionRequestOptions.Builder()
                .setEnableShowRequestPermissionRationale(true)
                .setPermissions(permissions)
                .setRequestReason(requestMsg)
                .setRequestReasonBtn(context.getString(R.string.omt_sdk_permission_ok_button))
                .setDeniedMessage(deniedMsg)
                .setDeniedRetryBtn(context.getString(R.string.omt_sdk_permission_retry_button))
                .setDeniedCloseBtn(context.getString(R.string.omt_sdk_permission_close_button))
                .setDeniedSettingBtn(context.getString(R.string.omt_sdk_permission_settings_button))
                .build();
        PermissionManager.getInstance(context).request(options, listener);
    }

    /**
     * 分享图片: the picture is saved to storage before it is shared.
     */
    public static void requestSharePhotoPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(storagePermissions(), listener);
    }

    /**
     * 发送图片: the picture is taken with the camera or picked from storage.
     */
    public static void requestPhotoPermission(Context context, OnPermissionResultListener listener) {
        String[] storage = storagePermissions();
        String[] permissions = new String[storage.length + 1];
        permissions[0] = Manifest.permission.CAMERA;
        System.arraycopy(storage, 0, permissions, 1, storage.length);
        PermissionManager.getInstance(context).request(permissions, listener);
    }

    /**
     * 保存图片到相册
     */
    public static void requestSavePhotoPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(storagePermissions(), listener);
    }
}

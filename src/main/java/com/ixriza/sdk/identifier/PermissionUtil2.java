/*
 * Decides whether the app holds WRITE_EXTERNAL_STORAGE, choosing the check method from the
 * platform level and the app's target SDK.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil2 {

    /**
     * 是否有权限
     */
    private static int checkPermission(Context context, String permission) {
        // On API 23 and above, a target of 23 or more uses ContextCompat and a lower target uses
        // PermissionChecker. Below API 23, or when the package lookup throws, control falls
        // through to the final ContextCompat call.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);

            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= 23) {
                    return ContextCompat.checkSelfPermission(context, permission);
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 是否有权限
     */
    private static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * The only non-private entry point; it is package-private.
     */
    static boolean hasWriteStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}

/*
 * Static helpers over the platform permission APIs used by PermissionManager. checkPermission
 * chooses its check method from the device SDK and the app's target SDK. The other methods read
 * the permissions the manifest declares, pass a request on to ActivityCompat, and report whether a
 * rationale should be shown for one permission or for any in a list.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 动态权限工具类
 */

public class PermissionUtil {

    /**
     * 检查权限状态
     * @param context
     * @param permission
     * @return
     */
    public static int checkPermission(Context context, @NonNull String permission){
        try {
            PackageManager pm = context.getPackageManager();
            // The package info is read only for the target SDK, which decides the check used
            // below.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int targetSdkVersion = info.applicationInfo.targetSdkVersion;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Apps targeting M or later use the plain runtime check; lower targets go through
                // PermissionChecker, which also consults app-ops, because a legacy app's
                // permission can be turned off there while the plain check still reports it
                // granted.
                if(targetSdkVersion >= Build.VERSION_CODES.M){
                    return ContextCompat.checkSelfPermission(context, permission);
                }else{
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on devices below M or when the package lookup throws.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 获取应用清单声明的权限
     * @param context
     * @return Set<String>
     */
    public static synchronized Set<String> getManifestPermissions(Context context) {
        // Returns an empty set if the lookup fails or the manifest declares no permissions.
        final Set<String> set = new HashSet<String>(1);
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            final String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                Collections.addAll(set, permissions);
            }
        }

        return set;
    }

    /**
     * 判断权限是否获取
     * @param context Context
     * @param permission String
     * @return boolean
     */
    public static boolean isPermissionGranted(Context context,@NonNull String permission){
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 发起动态权限请求
     * @param activity Activity
     * @param permissions String[] 权限列表
     * @param requestCode int 请求码
     */
    public static void requestPermissions(@NonNull Activity activity,@NonNull String[] permissions, int requestCode){

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 是否需要展示权限申请提示
     * @param activity Activity
     * @param permission String
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity,@NonNull String permission){
        // A null activity or an empty permission gives false without calling ActivityCompat.
        return activity != null && !TextUtils.isEmpty(permission) &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 判断权限列表中是否有权限需要向用户申请解释
     * @param activity Activity
     * @param permissions List<String> 权限列表
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull List<String> permissions){
        // A null or empty list gives false; otherwise the result is true if any permission needs a
        // rationale, and the short-circuit || skips further checks once one is found.
        if(activity != null && permissions != null && permissions.size() != 0){
            boolean result = false;
            for (String permission : permissions) {
                result = result || shouldShowRequestPermissionRationale(activity, permission);
            }

            return result;
        }else {
            return false;
        }
    }
}

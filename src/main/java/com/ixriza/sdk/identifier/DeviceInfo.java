/*
 * Static helpers that read device values (telephony device id, Wi-Fi MAC, build serial, Android
 * ID), check READ_PHONE_STATE, test for the main thread and hex-encode an MD5 digest. The
 * phone-state readers return a fallback ("" or "unknown") instead of throwing when the permission
 * is missing or a SecurityException occurs.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.security.MessageDigest;

class DeviceInfo {

    /**
     * 当前线程是否为UI线程
     */
    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @RequiresPermission(value = Manifest.permission.READ_PHONE_STATE)
    static String getDeviceId2(Context context) {
        // Stays "" when the permission is not granted or the call throws SecurityException; a null
        // returned by getDeviceId is passed through unchanged.
        String deviceId = "";
        if (DeviceInfo.hasPhoneStatePermission(context)) {
            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    static String getMacAddress2(Context context) {
        // No permission check is made here, so the caller must hold ACCESS_WIFI_STATE as the
        // annotation states.
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    @RequiresPermission(value = Manifest.permission.READ_PHONE_STATE)
    static String getSerial(Context context) {
        // Below API 28 the static Build.SERIAL field is read with no permission check.
        if (Build.VERSION.SDK_INT < 28) {
            return Build.SERIAL;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            if (hasPhoneStatePermission(context)) {
                try {
                    return Build.getSerial();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only on API 28 or higher when the permission is missing or the serial cannot be read.
        return "unknown";
    }

    static String getAndroidId(Context context) {
        // The Android ID comes from secure settings and needs no runtime permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 是否有电话权限
     */
    static boolean hasPhoneStatePermission(Context context) {
        // On API 23 and above, a target SDK of 23 or more uses ContextCompat for the runtime
        // grant, while a lower target uses PermissionChecker, which also consults app-ops. Any
        // exception, such as a failed package lookup, counts as denied.
        int result;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager
                    .GET_ACTIVITIES);

            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= 23) {
                    result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                } else {
                    result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = PermissionChecker.PERMISSION_DENIED;
        }

        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 针对字符串进行Md5加密
     *
     * @param s 字符串
     * @return Md5结果
     */
    @SuppressWarnings("unused")
    static String md5(String s) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] btInput = s.getBytes();

            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInstance = MessageDigest.getInstance("MD5");

            // 使用指定的字节更新摘要
            mdInstance.update(btInput);

            // 获取密文
            byte[] md = mdInstance.digest();

            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The shift binds tighter than the mask, so this is (byte0 >>> 4) & 0xf and the
                // sign bits from widening are dropped. For example, byte 0xA5 (-91) yields 'a'
                // then '5', and the 16-byte digest becomes 32 lowercase characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            // A null input throws inside the try and also ends here, returning "".
            return "";
        }
    }
}

/*
 * Reads string meta-data declared in the manifest for the current activity, the application, a
 * receiver or a service. Each method asks PackageManager for the component's info with
 * GET_META_DATA and prints and swallows any lookup failure. It returns null when the component is
 * not found, has no meta-data bundle, or has no string under the given name.
 */
package com.ixriza.sdk.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

public class AndroidManifestUtil {

    /**
     * Uses the activity's own component name, so this reads the meta-data of the activity passed
     * in, not that of the application.
     */
    public static String getActivityMetaDataStringValue(Activity activity, String name) {
        ActivityInfo info = null;
        try {
            info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            // Bundle.getString returns null when the stored value is not a String, so a manifest
            // value that Android stores as a number or boolean comes back as null here.
            return info.metaData.getString(name);
        }
        return null;
    }

    public static String getApplicationMetaDataStringValue(Context context, String name) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            return info.metaData.getString(name);
        }
        return null;
    }

    /**
     * The component name must match a receiver declared in the manifest; otherwise getReceiverInfo
     * throws and the result is null.
     */
    public static String getReceiverMetaDataStringValue(Context context, ComponentName componentName, String name) {
        ActivityInfo info = null;
        try {
            info = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            return info.metaData.getString(name);
        }
        return null;
    }

    public static String getServiceMetaDataStringValue(Context context, ComponentName componentName, String name) {
        ServiceInfo info = null;
        try {
            info = context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            return info.metaData.getString(name);
        }
        return null;
    }
}

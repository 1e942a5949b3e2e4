/*
 * Builds and posts a system notification for a received push. notify asks createNotification for a
 * Notification, which comes back null for a silent push, a missing context or no launchable
 * activity. notify then registers the channel on API 26+ and posts under the push's notify id.
 * Tapping opens either an activity marked with pushHandler meta-data or the app's launch intent,
 * carrying the PushInfo as JSON under KEY_PUSH_INFO.
 */
package com.ixriza.sdk.push.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ImageUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

public class PushNotificationManager {

    /**
     * Extra key under which the tapped notification's intent carries the PushInfo serialized with
     * Gson.
     */
    public static String KEY_PUSH_INFO = "key_push_info";

    /**
     * Drawable name used for the small icon; when no such drawable exists (id <= 0) the app icon
     * is used instead.
     */
    private static String DEFAULT_PW_IMAGE_NAME = "pw_notification";

    private static Notification createNotification(ReceivedPushData pushData) {
        Context context = IxriZaCore.getApplicationContext();
        if (pushData == null || context == null) {
            return null;
        }
        // 静默推送不展示通知
        if (isSilentPush(pushData)) {
            return null;
        }
        // The same channel id is read again in notify, so the builder targets the channel created
        // there before posting.
        String notificationChannelId = context.getString(R.string.sdk_push_notification_channel_id);
        PushInfo pushInfo = pushData.getPushInfo();
        String alert = pushData.getTitle();
        String pkg = context.getPackageName();
        String appName = AppUtil.getAppName(context);
        int appIcon = AppUtil.getAppIcon(context);
        int defaultPwImageIcon = ImageUtil.getDrawableResId(context, DEFAULT_PW_IMAGE_NAME);
        if (defaultPwImageIcon <= 0) {
            defaultPwImageIcon = appIcon;
        }
        Bitmap largeIconBitmap = null;
        // The push image is downloaded synchronously, blocking the calling thread; any failure is
        // logged and the app icon bitmap is used instead.
        if (pushInfo != null && !StringUtil.isEmpty(pushInfo.getPushImage())) {
            try {
                largeIconBitmap = (Bitmap) IxriZaImageLoader.getInstance(context)
                        .downloadWithSync(2, context, pushInfo.getPushImage());
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
        if (largeIconBitmap == null) {
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), appIcon);
        }
        Intent launchIntent = null;
        try {
            // Scans the app's own activities for one whose meta-data holds a non-null string named
            // pushHandler; the first match is used, and any lookup or class-loading failure leaves
            // the launch-intent fallback below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    Bundle metaData = activity.metaData;
                    if (metaData != null && metaData.getString("pushHandler") != null) {
                        launchIntent = new Intent(context, Class.forName(activity.name));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (launchIntent == null) {
            launchIntent = AppUtil.getLaunchIntent(context);
        }
        // With no activity to open, no notification is built.
        if (launchIntent == null) {
            return null;
        }
        // Extras and task flags are set only when PushInfo exists; otherwise the intent is used as
        // it came.
        if (pushInfo != null) {
            launchIntent.putExtra(KEY_PUSH_INFO, new Gson().toJson(pushInfo));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        int notifyId = pushData.getNotifyId();
        // Using the notify id as request code keeps the PendingIntents of different pushes apart,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 26 a notification needs a channel id, so the platform builder is used; older
        // versions use NotificationCompat without one. Both branches otherwise set the same
        // fields, with the app name as title and the push title as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, notificationChannelId);
            builder.setTicker(alert);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(defaultPwImageIcon);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(appName);
            builder.setContentText(alert);
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(alert);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(defaultPwImageIcon);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(appName);
            builder.setContentText(alert);
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }
            return builder.build();
        }
    }

    /**
     * Silent when the u string contains both "aps" and "jingmo" anywhere; a null u is never
     * silent.
     */
    private static boolean isSilentPush(ReceivedPushData pushData) {
        String u = pushData.getU();
        return (u != null && u.contains("aps") && u.contains("jingmo"));
    }

    public static void notify(ReceivedPushData data) {
        Notification notification = createNotification(data);
        if (notification == null) {
            return;
        }
        Context context = IxriZaCore.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Re-creating an existing channel does not add a second one, so this runs on every push
        // before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = context.getString(R.string.sdk_push_notification_channel_id);
            String notificationChannelName = context.getString(R.string.sdk_push_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        // Posting with an id that is already shown replaces that notification.
        manager.notify(data.getNotifyId(), notification);
    }

}

/*
 * Module entry point, found by ARouter under the route shown, that wires push handling into the
 * SDK lifecycle. initModule creates the notification channel on Android O and above, hands the
 * launching Intent to PushManager so a tapped push is stored, then subscribes to EventBus. Login
 * events register the push token, and game online and reline events report any stored push
 * message. All handlers run on the main thread.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/omt_sdk_push_base/init")
public class PushBaseModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    /**
     * Runs once an Activity is available, because it needs the Activity for the string resources,
     * the system service, and the launch Intent.
     */
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // 通知渠道管理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = activity.getString(R.string.sdk_push_notification_channel_id);
            CharSequence name = activity.getString(R.string.sdk_push_notification_channel_name);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Creating a channel with an id that already exists does not add a duplicate, so
                // calling this on every initModule is harmless.
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // Only stores the message; reporting waits for a GameOnlineEvent or GameRelineEvent,
        // because a token and a user are needed then.
        PushManager.getInstance().checkPushMessage(activity, activity.getIntent());
        // Without the check, a second initModule would register the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Order matters: registerPushToken returns early unless onUserLogined has already set the
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent userLoginedEvent) {
        PushManager.getInstance().onUserLogined();
        PushManager.getInstance().registerPushToken();
    }


    /**
     * Online and reline events both report the stored message; reportStoredPushMessage clears it
     * after handling, so the second event finds nothing left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent gameOnlineEvent) {
        PushManager.getInstance().reportStoredPushMessage();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameRelineEvent gameRelineEvent) {
        PushManager.getInstance().reportStoredPushMessage();
    }
}

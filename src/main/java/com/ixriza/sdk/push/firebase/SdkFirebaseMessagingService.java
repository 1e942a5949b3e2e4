package com.ixriza.sdk.push.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.Map;

/**
 * Receives the SDK's FCM data messages and shows each as a notification. A message carries the
 * text to show under "title" and the SDK payload (custom action, image, msginfo) under "u".
 */
public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Runs on Firebase's background thread, where PushNotificationManager may download the push
     * image.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LogUtil.d("onMessageReceived: " + data);
        // Each message gets its own notification; the id is also its PendingIntent's request code.
        int notifyId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PushNotificationManager.notify(new ReceivedPushData(data.get("title"), data.get("u"), notifyId));
    }
}

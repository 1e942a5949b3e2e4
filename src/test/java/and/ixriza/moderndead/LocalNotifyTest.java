package and.ixriza.moderndead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Local notifications as Unity schedules them through the game activity's UnityCallLocalNotify.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotifyTest {

    /**
     * An exact alarm and a daily one; the first fires, and its notification (the app's name, the
     * game's message) opens the game; cleaning cancels what is left.
     */
    @Test
    public void scheduledNotificationsFireAndOpenTheGame_cleanCancelsThem() throws Exception {
        try (GameHost host = GameHost.launch()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
            long now = SystemClock.elapsedRealtime();

            game.UnityCallLocalNotify("{\"method_name\":\"ScheduleLocalNotification\",\"message\":\"Your base is ready\",\"delaySecond\":60,\"isRepeatDay\":false}");
            game.UnityCallLocalNotify("{\"method_name\":\"ScheduleLocalNotification\",\"message\":\"Daily supplies\",\"delaySecond\":3600,\"isRepeatDay\":true}");
            // a negative delay, a missing key, an unknown command: nothing scheduled, nothing thrown
            game.UnityCallLocalNotify("{\"method_name\":\"ScheduleLocalNotification\",\"message\":\"x\",\"delaySecond\":-1,\"isRepeatDay\":false}");
            game.UnityCallLocalNotify("{\"method_name\":\"ScheduleLocalNotification\",\"message\":\"x\"}");
            game.UnityCallLocalNotify("{\"method_name\":\"Unknown\"}");

            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
            assertEquals(2, scheduled.size());
            ShadowAlarmManager.ScheduledAlarm exact = scheduled.get(0).getTriggerAtMs() == now + 60_000 ? scheduled.get(0) : scheduled.get(1);
            ShadowAlarmManager.ScheduledAlarm daily = exact == scheduled.get(0) ? scheduled.get(1) : scheduled.get(0);
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, exact.getType());
            assertEquals(now + 60_000, exact.getTriggerAtMs());
            assertEquals(0, exact.getIntervalMs());
            assertTrue(exact.isAllowWhileIdle());
            assertEquals(now + 3_600_000, daily.getTriggerAtMs());
            assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

            alarms.fireAlarm(exact);
            host.settle();
            NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals("Modern Dead", shadowOf(notification).getContentTitle());
            assertEquals("Your base is ready", shadowOf(notification).getContentText());
            assertEquals("and.ixriza.moderndead.LocalNotifyReceiver", notification.getChannelId());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
            assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());

            game.UnityCallLocalNotify("{\"method_name\":\"CleanNotification\"}");
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        }
    }
}

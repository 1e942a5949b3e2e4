package com.ixriza.im.chat.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.stubs.server.ChatApiEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The player's chat settings as the main chat screen opens them: the six toggles, each saved on the
 * chat server and on the device, the jump to the notification settings, and the rows that open
 * the language channels and the black list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingFragmentTest {
    private ChatScreenHost pages;

    @Before
    public void setUp() throws Exception {
        pages = new ChatScreenHost();
    }

    @After
    public void tearDown() throws Exception {
        pages.close();
    }

    @Test
    public void togglesAreSavedThereAndHereAndTheRowsOpenTheirPages() throws Exception {
        UserSettingFragment settings = openSettings();
        RecyclerView rows = settings.getView().findViewById(R.id.rv_user_setting_list);
        RecyclerView vip = settings.getView().findViewById(R.id.rvVip);
        assertEquals(List.of(text(R.string.sdk_im_setting_auto_transaltion_info), text(R.string.sdk_im_setting_auto_audio_info),
                text(R.string.sdk_im_setting_auto_push_info), text(R.string.sdk_im_setting_language_channel),
                text(R.string.sdk_im_setting_black_info)), texts(rows));
        assertEquals(List.of(text(R.string.sdk_im_setting_vip_level_info), text(R.string.sdk_im_setting_vip_avatar_info),
                text(R.string.sdk_im_setting_vip_chat_info)), texts(vip).subList(1, 4));

        View[] toggles = {rows.getChildAt(0), rows.getChildAt(1), rows.getChildAt(2), vip.getChildAt(1), vip.getChildAt(2), vip.getChildAt(3)};
        for (int type = 1; type <= 6; type++) {
            boolean before = setting(type);
            toggles[type - 1].findViewById(R.id.sc_switch_compat).performClick();
            int t = type;
            pages.await(() -> setting(t) != before && Integer.valueOf(before ? 0 : 1).equals(serverSetting(t)));
        }

        rows.getChildAt(3).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNotNull(pages.page(ChannelListFragment.class));
        back();
        rows.getChildAt(4).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNotNull(pages.page(BlackListFragment.class));
    }

    @Test
    public void turningPushOnWithNotificationsOffOpensTheirSettingsInstead() throws Exception {
        UserSettingFragment settings = openSettings();
        View push = ((RecyclerView) settings.getView().findViewById(R.id.rv_user_setting_list)).getChildAt(2)
                .findViewById(R.id.sc_switch_compat);
        if (setting(3)) {
            push.performClick();
            pages.await(() -> !setting(3));
        }
        shadowOf((NotificationManager) pages.game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        push.performClick();
        pages.idle(Duration.ofMillis(500));

        Intent intent = shadowOf(pages.game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(pages.game.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(setting(3));
        assertEquals(Integer.valueOf(0), serverSetting(3));
    }

    private UserSettingFragment openSettings() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        pages.layout();
        return pages.page(UserSettingFragment.class);
    }

    private void back() throws InterruptedException {
        pages.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pages.idle(Duration.ofMillis(500));
    }

    /** The setting of this type on the device. */
    private static boolean setting(int type) {
        UserSettingManager settings = UserSettingManager.getInstance();
        switch (type) {
            case 1: return settings.isAutoTransation();
            case 2: return settings.isAutoPlayAudio();
            case 3: return settings.isPush();
            case 4: return settings.isVipNumber();
            case 5: return settings.isVipPortratiBox();
            default: return settings.isVipChat();
        }
    }

    /** The setting of this type the chat server keeps for me (null before any was saved). */
    @SuppressWarnings("unchecked")
    private Integer serverSetting(int type) {
        try {
            Field field = ChatApiEndpoints.class.getDeclaredField("SETTINGS");
            field.setAccessible(true);
            Map<Integer, Integer> mine = ((Map<String, Map<Integer, Integer>>) field.get(null)).get(pages.me);
            return mine == null ? null : mine.get(type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String text(int id) {
        return pages.game.getString(id);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_text);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }
}

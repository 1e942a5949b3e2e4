package com.ixriza.im.chat.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.stubs.server.ChatApiEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The language channels as the settings page opens them: the player's channel, the pages of
 * channels with their status, and a change of channel confirmed in the warning dialog
 * (app/lang/getChannel, getChannelList, changeChannel).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListFragmentTest {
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
    public void listsTheChannelsAndMovesThePlayerToTheOneConfirmed() throws Exception {
        View page = openChannels();
        TextView current = page.findViewById(R.id.tvChannel);
        RecyclerView groups = page.findViewById(R.id.rvChannelGroup);
        RecyclerView channels = page.findViewById(R.id.rvChannelList);
        pages.await(() -> {
            pages.layout();
            return channels.getChildCount() == 3 && current.getText().length() > 0;
        });
        assertEquals(List.of(pages.game.getString(R.string.sdk_im_channel_title) + " 1-3"), texts(groups, R.id.tvChannel));
        List<String> names = texts(channels, R.id.tvChannel);
        assertEquals(List.of("English", "العربية", "Français"), names);
        String was = current.getText().toString();
        List<String> statuses = texts(channels, R.id.tvStatus);
        for (int i = 0; i < names.size(); i++) {
            int status = names.get(i).equals(was) ? R.string.sdk_im_channel_status_full : R.string.sdk_im_channel_status_fluent;
            assertEquals(pages.game.getString(status), statuses.get(i));
        }

        // the player's own channel asks nothing
        Dialog before = ShadowDialog.getLatestDialog();
        channels.getChildAt(names.indexOf(was)).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        String to = was.equals("Français") ? "English" : "Français";
        String gid = to.equals("Français") ? "fr" : "en";
        channels.getChildAt(names.indexOf(to)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message_tv)).getText().toString().contains(to));
        dialog.findViewById(R.id.positive_btn).performClick();
        pages.await(() -> current.getText().toString().equals(to));
        assertEquals(pages.game.getString(R.string.sdk_im_channel_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals(gid, channelOnServer());
        assertTrue(pages.chat.groupsOf(pages.me).contains(gid));
    }

    /** Main chat screen, its settings, their language-channel row. */
    private View openChannels() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        pages.layout();
        RecyclerView rows = pages.page(UserSettingFragment.class).getView().findViewById(R.id.rv_user_setting_list);
        rows.getChildAt(3).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        return pages.page(ChannelListFragment.class).getView();
    }

    /** The channel the chat server has me in. */
    @SuppressWarnings("unchecked")
    private String channelOnServer() throws ReflectiveOperationException {
        Field field = ChatApiEndpoints.class.getDeclaredField("CHANNEL_OF");
        field.setAccessible(true);
        return ((Map<String, String>) field.get(null)).get(pages.me);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

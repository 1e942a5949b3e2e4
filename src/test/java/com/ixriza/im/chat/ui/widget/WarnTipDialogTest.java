package com.ixriza.im.chat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.client.remote.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The warning dialog where chat shows it: the chat server switches the player's chat off (1: the
 * player may not chat), and a chat page opened then warns in its place; confirming closes the chat
 * pages and leaves chat.
 */
@RunWith(RobolectricTestRunner.class)
public class WarnTipDialogTest {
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
    public void aPlayerWhoseChatIsSwitchedOffIsWarnedAndConfirmingLeavesChat() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.chat.setUserSwitch(pages.me, 1);
        pages.await(() -> ShadowDialog.getLatestDialog() instanceof WarnTipDialog && ShadowDialog.getLatestDialog().isShowing());
        WarnTipDialog pushed = (WarnTipDialog) ShadowDialog.getLatestDialog();
        String tooltip = pages.game.getString(R.string.sdk_im_user_set_switch_1_tooltip);
        assertEquals(tooltip, ((TextView) pushed.findViewById(R.id.message_tv)).getText().toString());
        assertEquals(pages.game.getString(R.string.sdk_im_confirm_linkbutton), ((Button) pushed.findViewById(R.id.positive_btn)).getText().toString());
        assertEquals(View.GONE, pushed.findViewById(R.id.negative_btn).getVisibility());

        // a chat page opened now warns instead, under the common title
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        assertNull(pages.page(ShareSelectListFragment.class));
        WarnTipDialog warned = (WarnTipDialog) ShadowDialog.getLatestDialog();
        assertNotSame(pushed, warned);
        assertEquals(pages.game.getString(R.string.sdk_im_commom_alert_tooltip), ((TextView) warned.findViewById(R.id.tv_center_title)).getText().toString());
        assertEquals(tooltip, ((TextView) warned.findViewById(R.id.message_tv)).getText().toString());

        warned.findViewById(R.id.positive_btn).performClick();
        pages.idle(Duration.ofMillis(500));
        assertFalse(warned.isShowing());
        assertNull(pages.page(IMFragment.class));
        assertNull(ChatManager.Instance().getUserId());
        pages.await(() -> !pages.chat.isConnected(pages.me));
    }
}

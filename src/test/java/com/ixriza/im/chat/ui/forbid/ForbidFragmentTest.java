package com.ixriza.im.chat.ui.forbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The mute notice: the chat server mutes the player (ForbidInstance), the main screen shows the
 * notice, which opens the mute page; its back button closes that page alone; unmuted, the notice
 * goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ForbidFragmentTest {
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
    public void aMutedPlayerSeesTheNoticeAndTheMutePage() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        IMFragment main = pages.page(IMFragment.class);
        View notice = main.getView().findViewById(R.id.tv_im_forbid);
        pages.await(() -> notice.getVisibility() == View.GONE);

        pages.chat.setBanned(pages.me, 1);
        pages.await(() -> notice.getVisibility() == View.VISIBLE);
        assertTrue(ForbidInstance.getInstance().isForbid());
        notice.performClick();
        pages.idle(Duration.ofMillis(500));
        ForbidFragment forbid = pages.page(ForbidFragment.class);
        assertNotNull(forbid);

        forbid.getView().findViewById(R.id.ivBack).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(ForbidFragment.class));
        assertTrue(main.isVisible());

        pages.chat.setBanned(pages.me, 0);
        pages.await(() -> notice.getVisibility() == View.GONE);
        assertFalse(ForbidInstance.getInstance().isForbid());
    }
}

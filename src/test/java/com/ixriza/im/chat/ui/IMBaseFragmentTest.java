package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat pages' base as the game shows them: a page added over the game's content, Unity told when
 * the share (or main) screen shows and hides (callback 1306), the back key, the back and close
 * buttons and a touch outside closing pages, and the landscape dim or blur behind a page.
 */
@RunWith(RobolectricTestRunner.class)
public class IMBaseFragmentTest {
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
    public void pageShowsOverTheGameTellsUnityAndTheBackKeyClosesIt() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        ShareSelectListFragment share = pages.page(ShareSelectListFragment.class);
        assertNotNull(share);
        View root = share.getView();
        assertEquals(R.id.rootId, root.getId());
        assertSame(pages.game.findViewById(android.R.id.content), root.getParent());
        assertEquals(List.of(true), visibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(pages.game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        pages.idle(Duration.ofMillis(200));
        assertNull(pages.page(ShareSelectListFragment.class));
        assertEquals(List.of(true, false), visibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePageDimsOrBlursTheGameBehindIt() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_setAlpha\",\"method_params\":{\"alpha\":0.5}}");
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        View root = pages.page(ShareSelectListFragment.class).getView();
        assertEquals(Color.argb(128, 0, 0, 0), ((ColorDrawable) root.getBackground()).getColor());

        // with a blur radius the settings page lays a blurred picture of the game over it
        ViewGroup content = pages.game.findViewById(android.R.id.content);
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_setBlurRadius\",\"method_params\":{\"radius\":8}}");
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        UserSettingFragment settings = pages.page(UserSettingFragment.class);
        assertNotNull(settings);
        List<View> overlays = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                overlays.add(content.getChildAt(i));
            }
        }
        assertEquals(1, overlays.size());
        assertNotNull(((ImageView) overlays.get(0)).getDrawable());

        // closing the page takes the overlay away
        pages.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(UserSettingFragment.class));
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof ImageView);
        }
    }

    /** In landscape with a blur radius the share page and the main screen close by their Back. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeBlurredSharePageAndMainScreenCloseByBack() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_setBlurRadius\",\"method_params\":{\"radius\":8}}");
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        pages.page(ShareSelectListFragment.class).getView().findViewById(R.id.ivBack).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(ShareSelectListFragment.class));

        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.rv_back).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(IMFragment.class));
    }

    @Test
    public void backCloseAndATouchOutsideClosePages() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        openSettingsAndBlackList();
        pages.page(BlackListFragment.class).getView().findViewById(R.id.rv_back).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(BlackListFragment.class));
        assertNotNull(pages.page(UserSettingFragment.class));

        // the close button leaves the main screen only
        openBlackList();
        pages.page(BlackListFragment.class).getView().findViewById(R.id.ivClose).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(BlackListFragment.class));
        assertNull(pages.page(UserSettingFragment.class));
        assertTrue(pages.page(IMFragment.class).isVisible());

        // in portrait a touch that reaches a dialog page's backdrop closes it
        openSettingsAndBlackList();
        View backdrop = pages.page(BlackListFragment.class).getView();
        backdrop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(BlackListFragment.class));
        assertNotNull(pages.page(UserSettingFragment.class));
    }

    private void openSettingsAndBlackList() throws InterruptedException {
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        openBlackList();
    }

    private void openBlackList() throws InterruptedException {
        pages.layout();
        RecyclerView rows = pages.page(UserSettingFragment.class).getView().findViewById(R.id.rv_user_setting_list);
        rows.getChildAt(4).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNotNull(pages.page(BlackListFragment.class));
    }

    /** The "visible" of each 1306 callback Unity received, in order. */
    private List<Boolean> visibility() {
        List<Boolean> list = new ArrayList<>();
        for (String json : pages.callbacks()) {
            JsonObject callback = JsonParser.parseString(json).getAsJsonObject();
            if (callback.get("method_name").getAsInt() == 1306) {
                list.add(callback.getAsJsonObject("method_params").get("visible").getAsBoolean());
            }
        }
        return list;
    }
}

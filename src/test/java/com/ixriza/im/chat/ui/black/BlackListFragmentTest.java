package com.ixriza.im.chat.ui.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback;
import com.ixriza.im.client.remote.GeneralListCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The black list as the settings page opens it: the players I blocked, and one unblocked by turning
 * its switch off (through the chat client and its server); a refused unblock and rows reused after
 * an unblock keep showing blocked players as blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListFragmentTest {
    private ChatScreenHost pages;

    @Before
    public void setUp() throws Exception {
        pages = new ChatScreenHost();
        pages.chat.putUser("u3", "Carol", "", null);
    }

    @After
    public void tearDown() throws Exception {
        pages.close();
    }

    @Test
    public void listsTheBlockedPlayersAndUnblocksOne() throws Exception {
        block("u2");
        block("u3");
        RecyclerView list = openBlackList();
        awaitNames(list, "Bob", "Carol");
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((SwitchCompat) list.getChildAt(i).findViewById(R.id.sc_switch_compat)).isChecked());
        }

        ((SwitchCompat) list.getChildAt(names(list).indexOf("Bob")).findViewById(R.id.sc_switch_compat)).setChecked(false);
        awaitNames(list, "Carol");
        assertEquals(List.of("u3"), blackList());
    }

    @Test
    public void anUnblockTheServerDidNotTakeLeavesThePlayerBlocked() throws Exception {
        block("u2");
        RecyclerView list = openBlackList();
        awaitNames(list, "Bob");
        ChatManager.Instance().disconnect(false);
        pages.idle(Duration.ofMillis(200));

        SwitchCompat blocked = list.getChildAt(0).findViewById(R.id.sc_switch_compat);
        blocked.setChecked(false);
        pages.idle(Duration.ofMillis(500));
        assertEquals(pages.game.getString(R.string.sdk_im_black_remove_fail_message), ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.isChecked());
        assertEquals(List.of("Bob"), names(list));
    }

    @Test
    public void rowsScrolledIntoViewAfterAnUnblockShowTheirPlayersBlocked() throws Exception {
        for (int i = 10; i < 40; i++) {
            pages.chat.putUser("p" + i, "Player " + i, "", null);
            block("p" + i);
        }
        RecyclerView list = openBlackList();
        pages.await(() -> {
            pages.layout();
            return list.getChildCount() > 0 && names(list).stream().allMatch(n -> n.startsWith("Player"));
        });
        String unblocked = names(list).get(0);
        ((SwitchCompat) list.getChildAt(0).findViewById(R.id.sc_switch_compat)).setChecked(false);
        pages.await(() -> {
            pages.layout();
            return !names(list).contains(unblocked);
        });
        pages.idle(Duration.ofSeconds(1));

        Set<String> seen = new HashSet<>();
        for (int step = 0; step < 20; step++) {
            pages.layout();
            for (int i = 0; i < list.getChildCount(); i++) {
                SwitchCompat blocked = list.getChildAt(i).findViewById(R.id.sc_switch_compat);
                assertTrue(names(list).get(i), blocked.isChecked());
            }
            seen.addAll(names(list));
            list.scrollBy(0, list.getHeight() / 2);
        }
        assertEquals(29, seen.size());
        assertFalse(seen.contains(unblocked));
    }

    @Test
    public void aListArrivingAfterThePageClosedIsDropped() throws Exception {
        block("u2");
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        pages.layout();
        RecyclerView rows = pages.page(UserSettingFragment.class).getView().findViewById(R.id.rv_user_setting_list);
        // the black list's reply waits on the chat client's work thread until the page is closed
        CountDownLatch busy = new CountDownLatch(1);
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        rows.getChildAt(4).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        pages.page(BlackListFragment.class).getView().findViewById(R.id.rv_back).performClick();
        pages.idle(Duration.ofMillis(500));
        assertNull(pages.page(BlackListFragment.class));

        busy.countDown();
        CountDownLatch replied = new CountDownLatch(1);
        ChatManager.Instance().getWorkHandler().post(replied::countDown);
        assertTrue(replied.await(5, TimeUnit.SECONDS));
        pages.idle(Duration.ofMillis(200));
        assertNotNull(pages.page(UserSettingFragment.class));
    }

    /** Blocks the player as the chat client does (again while the client is still connecting). */
    private void block(String uid) throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        for (int tries = 0; tries < 50 && done.get() != 1; tries++) {
            done.set(0);
            ChatManager.Instance().setBlackList(uid, true, 0L, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    done.set(1);
                }

                @Override
                public void onFail(int errorCode) {
                    done.set(-1);
                }
            });
            pages.await(() -> done.get() != 0);
            pages.idle(Duration.ofMillis(100));
        }
        assertEquals(1, done.get());
    }

    private List<String> blackList() throws InterruptedException {
        AtomicReference<List<String>> result = new AtomicReference<>();
        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                result.set(list);
            }

            @Override
            public void onFail(int errorCode) {
                result.set(List.of("failed " + errorCode));
            }
        });
        pages.await(() -> result.get() != null);
        return result.get();
    }

    /** Main chat screen, its settings, their black-list row. */
    private RecyclerView openBlackList() throws Exception {
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        pages.page(IMFragment.class).getView().findViewById(R.id.tv_im_setting).performClick();
        pages.idle(Duration.ofMillis(500));
        pages.layout();
        RecyclerView rows = pages.page(UserSettingFragment.class).getView().findViewById(R.id.rv_user_setting_list);
        rows.getChildAt(4).findViewById(R.id.rl_item).performClick();
        pages.idle(Duration.ofMillis(500));
        return pages.page(BlackListFragment.class).getView().findViewById(R.id.rv_black_list);
    }

    private void awaitNames(RecyclerView list, String... names) throws InterruptedException {
        List<String> expected = List.of(names);
        pages.await(() -> {
            pages.layout();
            List<String> shown = names(list);
            shown.sort(null);
            return shown.equals(expected);
        });
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}

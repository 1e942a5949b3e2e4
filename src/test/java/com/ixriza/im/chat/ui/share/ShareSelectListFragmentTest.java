package com.ixriza.im.chat.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The share picker as Unity opens it (u3d_shareChatUI): the player's conversations, the search (the
 * last of fast typing too), the send-level check, and the chosen {targetId, type} back to Unity
 * (callback 1305).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectListFragmentTest {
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
    public void listsSearchesAndHandsTheChosenConversationToUnity() throws Exception {
        pages.u2SendsText("hi");
        pages.chat.updateGroup("g1", "Guild", false, "group", "0", "0", 0, pages.me);
        pages.idle(Duration.ofSeconds(1));
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        ShareSelectListFragment share = pages.page(ShareSelectListFragment.class);
        RecyclerView list = share.getView().findViewById(R.id.rv_share_convesationlist);
        awaitNames(list, "Bob", "Guild");

        EditText search = share.getView().findViewById(R.id.et_search);
        search.setText("gu");
        awaitNames(list, "Guild");
        search.setText("nobody");
        awaitNames(list);
        search.setText("");
        awaitNames(list, "Bob", "Guild");

        list.getChildAt(names(list).indexOf("Bob")).performClick();
        pages.idle(Duration.ofMillis(500));
        assertEquals(List.of("{\"targetId\":\"u2\",\"type\":1}"), shares());
        assertNull(pages.page(ShareSelectListFragment.class));
    }

    @Test
    public void aGroupAboveThePlayersLevelIsRefused() throws Exception {
        // the player is level 3: the game's data on the chat server, which tells the client
        pages.chat.putUser(pages.me, "Alice", "", "{}");
        pages.chat.updateUserExtra(pages.me, "{\"level\":\"3\"}");
        pages.chat.updateGroup("g2", "Veterans", false, "group", "10", "0", 0, pages.me);
        pages.idle(Duration.ofSeconds(1));
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        ShareSelectListFragment share = pages.page(ShareSelectListFragment.class);
        RecyclerView list = share.getView().findViewById(R.id.rv_share_convesationlist);
        awaitNames(list, "Veterans");

        list.getChildAt(0).performClick();
        pages.idle(Duration.ofMillis(500));
        assertEquals(pages.game.getString(R.string.sdk_im_low_level_info), ShadowToast.getTextOfLatestToast());
        assertTrue(shares().isEmpty());
        assertNotNull(pages.page(ShareSelectListFragment.class));
    }

    @Test
    public void fastTypingShowsTheLastSearch() throws Exception {
        pages.chat.updateGroup("g3", "Guild", false, "group", "0", "0", 0, pages.me);
        pages.chat.updateGroup("g4", "Guardians", false, "group", "0", "0", 0, pages.me);
        pages.idle(Duration.ofSeconds(1));
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        ShareSelectListFragment share = pages.page(ShareSelectListFragment.class);
        RecyclerView list = share.getView().findViewById(R.id.rv_share_convesationlist);
        awaitNames(list, "Guardians", "Guild");

        // three letters typed while the search thread is still busy
        Handler searches = searchThread(share);
        CountDownLatch busy = hold(searches);
        EditText search = share.getView().findViewById(R.id.et_search);
        search.setText("g");
        search.setText("gu");
        search.setText("gui");
        busy.countDown();
        awaitNames(list, "Guild");
    }

    @Test
    public void clearingTheSearchWhileItRunsShowsAllConversations() throws Exception {
        pages.chat.updateGroup("g5", "Guild", false, "group", "0", "0", 0, pages.me);
        pages.chat.updateGroup("g6", "Clan", false, "group", "0", "0", 0, pages.me);
        pages.idle(Duration.ofSeconds(1));
        pages.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_shareChatUI\"}");
        ShareSelectListFragment share = pages.page(ShareSelectListFragment.class);
        RecyclerView list = share.getView().findViewById(R.id.rv_share_convesationlist);
        awaitNames(list, "Clan", "Guild");

        // "gu" typed and erased while the search thread is still busy
        Handler searches = searchThread(share);
        CountDownLatch busy = hold(searches);
        EditText search = share.getView().findViewById(R.id.et_search);
        search.setText("gu");
        search.setText("");
        busy.countDown();
        CountDownLatch searched = new CountDownLatch(1);
        searches.post(searched::countDown);
        assertTrue(searched.await(5, TimeUnit.SECONDS));
        pages.idle(Duration.ofMillis(200));
        pages.layout();
        List<String> shown = names(list);
        shown.sort(null);
        assertEquals(List.of("Clan", "Guild"), shown);
    }

    private static Handler searchThread(ShareSelectListFragment share) throws ReflectiveOperationException {
        Field field = SearchViewModel.class.getDeclaredField("workHandler");
        field.setAccessible(true);
        return (Handler) field.get(ViewModelProviders.of(share).get(SearchViewModel.class));
    }

    /** Keeps the handler's thread busy until the returned latch counts down. */
    private static CountDownLatch hold(Handler handler) {
        CountDownLatch busy = new CountDownLatch(1);
        handler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return busy;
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

    /** The method_params of each 1305 callback Unity received. */
    private List<String> shares() {
        List<String> list = new ArrayList<>();
        for (String json : pages.callbacks()) {
            JsonObject callback = JsonParser.parseString(json).getAsJsonObject();
            if (callback.get("method_name").getAsInt() == 1305) {
                JsonObject params = callback.getAsJsonObject("method_params");
                list.add("{\"targetId\":" + params.get("targetId") + ",\"type\":" + params.get("type") + "}");
            }
        }
        return list;
    }
}

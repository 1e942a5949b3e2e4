package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceAudioUploadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main chat screen as Unity opens it (u3d_startChatUI after u3d_initIMSDK): the conversation
 * list, a conversation with another player's text, voice and unknown messages, and a text sent
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
    private ChatScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = new ChatScreenHost();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void showsTheConversationsMessagesAndSendsText() throws Exception {
        String voice = uploadVoice();
        host.u2Sends(1, "{\"content\":\"hi\"}");
        host.u2Sends(999, "{}");
        host.u2Sends(2, "{\"remoteUrl\":\"" + voice + "\",\"duration\":3}");
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        IMFragment screen = host.page(IMFragment.class);
        assertNotNull(screen);
        View root = screen.getView();

        // the list: u2's conversation with its last message and three unread
        RecyclerView conversations = root.findViewById(R.id.rv_im_conversation_list);
        host.await(() -> {
            host.layout();
            return conversations.getChildCount() == 1
                    && "3".equals(((TextView) conversations.getChildAt(0).findViewById(R.id.tv_conversation_unread)).getText().toString());
        });
        View row = conversations.getChildAt(0);
        assertEquals("Bob", text(row, R.id.tv_conversation_name));
        assertEquals("[Voice]", text(row, R.id.tv_conversation_last_message));

        // the conversation: a text row, an unknown row, a voice row
        row.performClick();
        host.layout();
        RecyclerView messages = root.findViewById(R.id.rv_im_messages);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_im_conversation).getVisibility());
        assertEquals("Bob", text(root, R.id.tv_im_conversation_title));
        assertEquals(3, messages.getAdapter().getItemCount());
        View textRow = row(messages, 0);
        View voiceRow = row(messages, 2);
        assertEquals("hi", text(textRow, R.id.contentTextView));
        assertEquals("3''", text(voiceRow, R.id.durationTextView));
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.playStatusIndicator).getVisibility());
        assertEquals("unknown message", text(row(messages, 1), R.id.contentTextView));

        // translation: the server's text below the original
        textRow.findViewById(R.id.iv_translation).performClick();
        host.await(() -> {
            host.layout();
            TextView translation = row(messages, 0).findViewById(R.id.tv_translation);
            return translation.getVisibility() == View.VISIBLE && translation.getText().toString().startsWith("[en] message ");
        });

        // the long-press menu: copy, hide the translation, report
        row(messages, 0).findViewById(R.id.contentTextView).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.cv_dialog_message);
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 600, 1200);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(text(items.getChildAt(i), R.id.tv_text));
        }
        assertEquals(List.of("Copy", "Hide translation", "Report"), titles);
        items.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the voice: fetched from the voice host and played, its dot gone
        File cached = new File(host.game.getFilesDir(), "voice/remote/" + voice + ".amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voiceRow.findViewById(R.id.rv_item_text_backgroud).performClick();
        host.await(() -> {
            host.layout();
            return row(messages, 2).findViewById(R.id.audioImageView).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, row(messages, 2).findViewById(R.id.playStatusIndicator).getVisibility());

        // a text back, shown as sent and received by u2
        EditText input = root.findViewById(R.id.et_input);
        input.setText("hello Bob");
        root.findViewById(R.id.btn_send).performClick();
        host.await(() -> host.u2Frames.stream().anyMatch(f -> f.contains("\"from\":\"" + host.me + "\"") && f.contains("hello Bob")));
        host.idle(Duration.ofMillis(100));
        host.layout();
        assertEquals("hello Bob", text(row(messages, 3), R.id.contentTextView));
        assertEquals("", input.getText().toString());
    }

    /** The player is level 3, the group asks for 10: the screen refuses the text with a toast. */
    @Test
    public void refusesATextBelowTheGroupsLevel() throws Exception {
        host.chat.putUser(host.me, "Alice", "", "{}");
        host.chat.updateUserExtra(host.me, "{\"level\":\"3\"}");
        host.chat.updateGroup("g2", "Veterans", false, "group", "10", "0", 0, host.me);
        host.idle(Duration.ofSeconds(1));
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startDetailChatUI\",\"method_params\":{\"type\":2,\"targetId\":\"g2\"}}");
        View root = host.page(IMFragment.class).getView();
        EditText input = root.findViewById(R.id.et_input);
        input.setText("hello Veterans");
        root.findViewById(R.id.btn_send).performClick();
        assertEquals(host.game.getString(R.string.sdk_im_low_level_info), ShadowToast.getTextOfLatestToast());
        assertEquals("hello Veterans", input.getText().toString());
    }

    /** A group's new name shows in the open list once its info arrives. */
    @Test
    public void theListShowsAGroupsNameWhenItsInfoArrives() throws Exception {
        host.chat.updateGroup("g1", "Guild", false, "group", "0", "0", 0, host.me);
        host.idle(Duration.ofSeconds(1));
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        RecyclerView conversations = host.page(IMFragment.class).getView().findViewById(R.id.rv_im_conversation_list);
        host.await(() -> rowNamed(conversations, "Guild"));
        host.chat.renameGroup("g1", "Realm");
        host.await(() -> rowNamed(conversations, "Realm"));
    }

    /** Reading a conversation brings the game's count down once; opening it again, read, tells nothing. */
    @Test
    public void theGameHearsEachUnreadChangeOnce() throws Exception {
        host.u2SendsText("hi");
        host.await(() -> unread().contains("{\"count\":1}"));
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startDetailChatUI\",\"method_params\":{\"type\":1,\"targetId\":\"u2\"}}");
        host.await(() -> unread().get(unread().size() - 1).equals("{\"count\":0}"));
        int heard = unread().size();
        host.page(IMFragment.class).getView().findViewById(R.id.tv_im_conversation_back).performClick();
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startDetailChatUI\",\"method_params\":{\"type\":1,\"targetId\":\"u2\"}}");
        host.idle(Duration.ofMillis(500));
        assertEquals(heard, unread().size());
    }

    /** The unread counts Unity heard (callback 1302), in order. */
    private List<String> unread() {
        List<String> counts = new ArrayList<>();
        for (String json : host.callbacks()) {
            JsonObject callback = JsonParser.parseString(json).getAsJsonObject();
            if (callback.get("method_name").getAsInt() == 1302) {
                counts.add(callback.get("method_params").toString());
            }
        }
        return counts;
    }

    private boolean rowNamed(RecyclerView list, String name) {
        host.layout();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_conversation_name))) {
                return true;
            }
        }
        return false;
    }

    private String uploadVoice() throws Exception {
        File file = new File(host.game.getCacheDir(), "u2.amr");
        Files.write(file.toPath(), "#!AMR\nfrom Bob".getBytes());
        List<String> ids = new ArrayList<>();
        MsgVoiceAudioUploadUtil.upload2(file, new MsgVoiceAudioUploadUtil.UploadFileHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUploadSuccess(String fileId) {
                ids.add(fileId);
            }

            @Override
            public void onUploadFailed(Throwable throwable) {
                ids.add("failed");
            }

            @Override
            public void onFinish() {
            }
        });
        host.await(() -> !ids.isEmpty());
        return ids.get(0);
    }

    /** The shown row of the list at this position. */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

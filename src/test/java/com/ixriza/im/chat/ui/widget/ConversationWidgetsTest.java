package com.ixriza.im.chat.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The conversation widgets where the main chat screen uses them, in landscape as the game runs:
 * the IMEditText input with its overlay, the long-press row of items, the delete-conversation
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ConversationWidgetsTest {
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
    public void inputOverlayLongPressRowAndDeleteDialog() throws Exception {
        host.u2Sends(1, "{\"content\":\"hi\"}");
        host.await(() -> ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, "u2", 0)) != null);
        host.unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_startChatUI\"}");
        View root = host.page(IMFragment.class).getView();
        RecyclerView conversations = root.findViewById(R.id.rv_im_conversation_list);
        host.await(() -> {
            host.layout();
            return conversations.getChildCount() == 1;
        });
        conversations.getChildAt(0).performClick();
        host.layout();
        RecyclerView messages = root.findViewById(R.id.rv_im_messages);

        // IMEditText: a touch opens the overlay, whose send sends what was typed there
        IMEditText input = root.findViewById(R.id.et_input);
        long now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        EditText overlayInput = host.game.findViewById(R.id.edtInput);
        View overlay = (View) overlayInput.getParent().getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlayInput.setText("typed in landscape");
        host.game.findViewById(R.id.btnSend).performClick();
        host.await(() -> host.u2Frames.stream().anyMatch(f -> f.contains("typed in landscape")));
        assertEquals("", overlayInput.getText().toString());

        // the long-press menu in landscape: a row of items over the message
        host.layout();
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentTextView).performLongClick();
        PopupWindow popup = shadowOf(host.game.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView items = popup.getContentView().findViewById(R.id.cv_dialog_message);
        items.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        assertEquals("Translate", ((TextView) items.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        items.getChildAt(1).performClick();
        assertTrue(!popup.isShowing());
        host.await(() -> {
            host.layout();
            return messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_translation).getVisibility() == View.VISIBLE;
        });

        // the delete-conversation dialog from a long press on the conversation's row
        root.findViewById(R.id.tv_im_conversation_back).performClick();
        host.layout();
        conversations.getChildAt(0).performLongClick();
        host.idle(java.time.Duration.ofMillis(100));
        Fragment dialog = host.game.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof DeleteCovnversationDialogFragment);
        ((DeleteCovnversationDialogFragment) dialog).getDialog().findViewById(R.id.ll_delete).performClick();
        host.idle(java.time.Duration.ofMillis(100));
        host.layout();
        assertEquals(0, conversations.getChildCount());
        assertNull(ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, "u2", 0)));
    }
}

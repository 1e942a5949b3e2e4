package com.ixriza.im.client.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.stubs.server.ChatAccounts;
import com.ixriza.stubs.server.ChatServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ChatManager as user u1 and a plain WebSocket as user u2, both on the chat stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    private ChatServer server;
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final List<Message> recalled = new CopyOnWriteArrayList<>();
    private final List<String> u2Frames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ChatServer.start(0);
        Field inst = ChatManager.class.getDeclaredField("INST");
        inst.setAccessible(true);
        inst.set(null, null);
        ChatManager.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port(), null);
        ChatManager.Instance().addConnectionChangeListener(statuses::add);
        ChatManager.Instance().addOnReceiveMessageListener((messages, hasMore) -> received.addAll(messages));
        ChatManager.Instance().addRecallMessageListener(recalled::add);
    }

    @After
    public void tearDown() throws Exception {
        ChatManager.Instance().disconnect(true);
        server.stop();
    }

    @Test
    public void statusesTextAndRecallGoThroughTheServer() {
        ChatAccounts.issue("u1");
        ChatManager.Instance().connect("u1", "wrong", "{\"serverId\":\"1\"}");
        await(() -> statuses.contains(-5));
        ChatManager.Instance().connect("u1", ChatAccounts.issue("u1"), "{\"serverId\":\"1\"}");
        await(() -> statuses.contains(1));

        WebSocket u2 = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + server.port() + "/").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        u2Frames.add(text);
                    }
                });
        u2.send("{\"cmd\":\"connect\",\"uid\":\"u2\",\"token\":\"" + ChatAccounts.issue("u2") + "\"}");
        await(() -> u2Frames.contains("{\"cmd\":\"status\",\"status\":1}"));

        // u2 writes to u1.
        u2.send("{\"cmd\":\"send\",\"seq\":1,\"convType\":0,\"target\":\"u1\",\"line\":0,\"contentType\":1,\"content\":\"{\\\"content\\\":\\\"hi\\\"}\"}");
        await(() -> received.size() == 1);
        Message message = received.get(0);
        assertEquals("hi", ((TextMessageContent) message.content).getContent());
        assertEquals(new Conversation(Conversation.ConversationType.Single, "u2", 0), message.conversation);
        assertEquals(MessageDirection.Receive, message.direction);
        assertEquals(1, ChatManager.Instance().getConversation(message.conversation).unreadCount.unread);

        // u1 answers; u2 gets it.
        TextMessageContent answer = new TextMessageContent();
        answer.content = "hello";
        ChatManager.Instance().sendMessage(message.conversation, answer);
        await(() -> u2Frames.stream().anyMatch(f -> f.contains("\"from\":\"u1\"") && f.contains("hello")));

        // u2 recalls its text; u1 hears the recall and the conversation no longer counts it.
        u2.send("{\"cmd\":\"recall\",\"seq\":2,\"messageUid\":" + message.messageUid + "}");
        await(() -> recalled.size() == 1);
        assertEquals(message, recalled.get(0));
        assertEquals(0, ChatManager.Instance().getConversation(message.conversation).unreadCount.unread);
        assertEquals("hello", ((TextMessageContent) ChatManager.Instance().getConversation(message.conversation).lastMessage.content).getContent());
        u2.cancel();

        server.kick("u1");
        await(() -> statuses.contains(-7));
    }

    /**
     * The server goes away and comes back on its port: the client tries again after 1 s, then after
     * 2 s more, and once connected gets the text u2 wrote meanwhile.
     */
    @Test
    public void reconnectsAfterALostConnection() throws Exception {
        ChatManager.Instance().connect("u1", ChatAccounts.issue("u1"), "{\"serverId\":\"1\"}");
        await(() -> statuses.contains(1));
        int port = server.port();
        server.stop();
        await(() -> statuses.contains(-1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> statuses.contains(-4));

        server = ChatServer.start(port);
        WebSocket u2 = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port + "/").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        u2Frames.add(text);
                    }
                });
        u2.send("{\"cmd\":\"connect\",\"uid\":\"u2\",\"token\":\"" + ChatAccounts.issue("u2") + "\"}");
        u2.send("{\"cmd\":\"send\",\"seq\":1,\"convType\":0,\"target\":\"u1\",\"line\":0,\"contentType\":1,\"content\":\"{\\\"content\\\":\\\"back?\\\"}\"}");
        await(() -> u2Frames.stream().anyMatch(f -> f.contains("messageUid")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(server.isConnected("u1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> received.size() == 1);
        assertEquals(1, statuses.get(statuses.size() - 1).intValue());
        assertEquals("back?", ((TextMessageContent) received.get(0).content).getContent());
        u2.cancel();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

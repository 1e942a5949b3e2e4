package com.ixriza.im.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.stubs.server.ChatServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The game with chat started (ChatScreenHost) for the chat pages' tests in the screens' own
 * packages, and what Unity received meanwhile (the UnityPlayer stand-in prints each
 * UnitySendMessage).
 */
public final class ChatPages implements AutoCloseable {
    private static final String CALLBACK = "UnitySendMessage NativeCallbackManager NativeCallback ";

    private final ChatScreenHost host;
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public final FragmentActivity game;
    public final ChatServer chat;
    /** My chat uid; "u2" (Bob) is the other player. */
    public final String me;

    public ChatPages() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                printed.write(b);
                original.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
                original.write(b, off, len);
            }
        }, true));
        try {
            host = new ChatScreenHost();
        } catch (Exception | Error e) {
            System.setOut(original);
            throw e;
        }
        game = host.game;
        chat = host.chat;
        me = host.me;
    }

    /** Unity calls UnityNativeMethod with this JSON. */
    public void unityNative(String json) throws Exception {
        host.unityNative(json);
    }

    /** u2 sends me a text. */
    public void u2SendsText(String text) {
        host.u2Sends(1, "{\"content\":\"" + text + "\"}");
    }

    /** The chat page of this class, when it is open. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(Class<T> type) {
        return (T) game.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The native callbacks Unity received, each its JSON. */
    public synchronized List<String> callbacks() {
        return printed.toString().lines().filter(l -> l.startsWith(CALLBACK))
                .map(l -> l.substring(CALLBACK.length())).collect(Collectors.toList());
    }

    public void idle(Duration duration) throws InterruptedException {
        host.idle(duration);
    }

    public void await(BooleanSupplier condition) throws InterruptedException {
        host.await(condition);
    }

    /** Lays the game's window out again, so that lists show their rows. */
    public void layout() {
        host.layout();
    }

    @Override
    public void close() throws Exception {
        try {
            host.close();
        } finally {
            System.setOut(original);
        }
    }
}

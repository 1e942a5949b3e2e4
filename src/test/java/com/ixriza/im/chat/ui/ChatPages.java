package com.ixriza.im.chat.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.stubs.server.ChatServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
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
        processLifecycleForThisApplication();
        // the player has allowed the storage the game asks for, so the SDK starts (and with it chat)
        ChatScreenHost.forget(PermissionManager.class, "INSTANCE");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new ChatScreenHost();
        game = host.game;
        chat = host.chat;
        me = host.me;
    }

    /**
     * lifecycle-process hooks its activity watcher into the first Application of the process only
     * (a static flag), but its process owner into every one, where it then finds no watcher's
     * fragment on a new activity. Each Robolectric test has an Application of its own, so the
     * watcher is hooked into this one too, ahead of the process owner, as in the first.
     */
    @SuppressWarnings("unchecked")
    private static void processLifecycleForThisApplication() throws Exception {
        Class<?> dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher");
        Field initialized = dispatcher.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, new AtomicBoolean(false));
        Application app = RuntimeEnvironment.getApplication();
        Field callbacksField = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacksField.setAccessible(true);
        List<Object> callbacks = (List<Object>) callbacksField.get(app);
        int before = callbacks.size();
        Method init = dispatcher.getDeclaredMethod("init", Context.class);
        init.setAccessible(true);
        init.invoke(null, app);
        if (callbacks.size() > before) {
            callbacks.add(0, callbacks.remove(callbacks.size() - 1));
        }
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

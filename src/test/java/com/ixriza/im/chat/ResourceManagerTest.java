package com.ixriza.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;

import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetConfigApi;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The resource packs the chat config names, fetched and unpacked as ConnectProxy does with each
 * config; the avatar and bubble lookups on what they hold, and the sensitive words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceManagerTest {
    private StandInServer standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SDKConfigManager.init(app);
        IxriZaHttp.init(app);
        Config.setReleaseHttpEnvironment();
        standIn = StandInServer.start(0);
        Config.APP_SERVER_HOST = standIn.url();
        // singletons of earlier tests, holding their Application, preferences and words
        forget(ChatManager.class, "INST");
        forget(SpManager.class, "mInstance");
        forget(SensitiveManager.class, "instance");
        ResourceManager.recoursMap.clear();
        ChatManager.init(app, Config.IM_SERVER_HOST, Config.IM_SERVER_PORT, null);
        IMParameter.getInstance().setAppId("100001");
        IMParameter.getInstance().setAppKey("key");
        IMParameter.getInstance().setGameUid("p-8");
        IMParameter.getInstance().setSessionId("s-8");
    }

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void packsFromTheConfigGiveAvatarsBubblesAndWords() throws Exception {
        // A sticker pack of an earlier config that the server no longer lists.
        File old = new File(app.getFilesDir(), "emotions/old/gone.png");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});

        new ResourceManager().downResouceZip(app, config());
        File words = new File(app.getFilesDir(), "sensitiveword/sensitiveword.properties");
        await(() -> words.isFile() && new File(app.getFilesDir(), "emotions/default/smile.png").isFile()
                && !old.getParentFile().exists()
                && new File(ResourceManager.getChat("1")).isFile() && new File(ResourceManager.getAvatar("1")).isFile()
                && new File(ResourceManager.getAvatarTheme("2")).isFile() && new File(ResourceManager.getVipNumber("3")).isFile()
                && stored("avatar", "avatarTheme", "vip", "chat", "default", "sensitiveword")
                // the words load when the download's callback has run on the main thread
                && !"cheat".equals(SensitiveManager.getInstance().replaceSensitiveWord("cheat")));
        assertEquals("no ******* here, *****", SensitiveManager.getInstance().replaceSensitiveWord("no badword here, cheat"));

        // The bubble is a nine-patch of its border's marks: 24 px inside, content 4 px in.
        NinePatchDrawable bubble = LruCacheUtil.getInstance().getNinePatchDrawable(ResourceManager.getChat("1"));
        assertNotNull(bubble);
        assertEquals(24, bubble.getIntrinsicWidth());
        Rect padding = new Rect();
        assertTrue(bubble.getPadding(padding));
        assertEquals(new Rect(4, 4, 4, 4), padding);
        // A plain picture is no bubble: the row falls back to the app's own.
        assertNull(LruCacheUtil.getInstance().getNinePatchDrawable(ResourceManager.getAvatar("1")));

        // The same packs again: nothing is fetched. New words on the server: a new address, fetched.
        int fetched = fetches();
        new ResourceManager().downResouceZip(app, config());
        post("standin/chat/sensitiveWords", "{\"words\":[\"spam\"]}");
        ConfigResult changed = config();
        new ResourceManager().downResouceZip(app, changed);
        await(() -> readText(words).equals("spam"));
        assertEquals(fetched + 1, fetches());
        await(() -> changed.sensitiveWord.equals(SpManager.getInstance().getValue("sensitiveword")));
    }

    @Test
    public void wordsOnDiskLoadWhenTheNewListCannotBeFetched() throws Exception {
        File words = new File(app.getFilesDir(), "sensitiveword/sensitiveword.properties");
        words.getParentFile().mkdirs();
        Files.write(words.toPath(), "cheat".getBytes(StandardCharsets.UTF_8));
        ConfigResult config = config();
        config.sensitiveWord = standIn.url() + "standin/chat/res/gone.zip";
        new ResourceManager().downResouceZip(app, config);
        await(() -> "*****".equals(SensitiveManager.getInstance().replaceSensitiveWord("cheat")));
    }

    @Test
    public void onlyWholeWordsAreMasked() throws Exception {
        File words = new File(app.getFilesDir(), "words.properties");
        Files.write(words.toPath(), "bad\nbadword".getBytes(StandardCharsets.UTF_8));
        SensitiveManager.getInstance().init(words.getPath());
        assertEquals("***wolf", SensitiveManager.getInstance().replaceSensitiveWord("badwolf"));
    }

    /** The chat config, asked for off the main thread as ConnectProxy does. */
    private ConfigResult config() throws Exception {
        CompletableFuture<ConfigResult> result = new CompletableFuture<>();
        Future<?> asked = Executors.newSingleThreadExecutor().submit(() -> GetConfigApi.getConfig(new Callback<ConfigResult>() {
            @Override
            public void onSuccess(ConfigResult data) {
                result.complete(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                result.completeExceptionally(new AssertionError(code + " " + msg));
            }

            @Override
            public void onServerFailure(String code, String msg) {
                onFailure(code, msg);
            }
        }));
        await(() -> asked.isDone() && result.isDone());
        return result.get(1, TimeUnit.SECONDS);
    }

    /** Whether the address of each pack is kept, as after its unzip. */
    private static boolean stored(String... packs) {
        for (String pack : packs) {
            String url = SpManager.getInstance().getValue(pack);
            if (url == null || url.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private int fetches() {
        int count = 0;
        for (StandInServer.Request request : standIn.requests()) {
            if (request.path.startsWith("/standin/chat/res/")) {
                count++;
            }
        }
        return count;
    }

    private void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

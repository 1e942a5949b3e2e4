package com.ixriza.im.chat.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.data.LanguageChannelRepository;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.GetBlackResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.client.model.Conversation;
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

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The chat HTTP jobs against the stand-in, with the host initIM chooses from the SDK config asset.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHttpApiTest {
    private StandInServer standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SDKConfigManager.init(app);
        IxriZaHttp.init(app);
        // initIM's choice of hosts: the placeholders give way to the asset's imApp and imServer.
        Config.setReleaseHttpEnvironment();
        assertEquals("http://127.0.0.1:28180/", Config.APP_SERVER_HOST);
        assertEquals("127.0.0.1", Config.IM_SERVER_HOST);
        // The asset's port (tests run in a network namespace of their own): ApiConstants keeps the
        // addresses built from the first host for the rest of the run, as in the app's process.
        standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
        ChatManager.init(app, Config.IM_SERVER_HOST, Config.IM_SERVER_PORT, null);
        IMParameter.getInstance().setAppId("100001");
        IMParameter.getInstance().setAppKey("key");
        IMParameter.getInstance().setGameUid("p-7");
        IMParameter.getInstance().setSessionId("s-7");
    }

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void chatHttpJobsAnswerFromTheServer() throws Exception {
        // The chat requests are built off the main thread (the SDK's ids can't be read on it).
        Future<?> jobs = Executors.newSingleThreadExecutor().submit(() -> {
            runJobs();
            return null;
        });
        while (!jobs.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        jobs.get();
    }

    private void runJobs() throws Exception {
        // Login (as ConnectDector re-authenticates) gives the chat uid the user-id lookup finds.
        Result<HttpResult> auth = new Result<>();
        OKHttpHelper.post(ApiConstants.API_IMAUTH, RequestMapFactory.genMap(app, null), auth);
        JsonObject authData = JsonParser.parseString(URLDecoder.decode(auth.get().getRspData(), "UTF-8")).getAsJsonObject();
        String uid = authData.get("uid").getAsString();
        Result<String> userId = new Result<>();
        GetUserInfoApi.getUserInfo(app, uid, "p-7", userId);
        assertEquals(uid, userId.get());
        Result<String> unknown = new Result<>();
        GetUserInfoApi.getUserInfo(app, "", "nobody", unknown);
        assertEquals("BUSINESS_USER_NOT_EXIST", unknown.failure());

        // Translate a private chat's messages into the request's language.
        Result<TranslationResult> translated = new Result<>();
        TranslatApi.transientd(app, "u-2", new Conversation(Conversation.ConversationType.Single, "u-2", 0),
                Arrays.asList(12L, 34L), translated);
        assertEquals(2, translated.get().messageList.size());
        assertEquals(34L, translated.get().messageList.get(1).mid);

        // Blacklist set and read back; mute status.
        Result<Object> black = new Result<>();
        BlackApi.setBlack(app, "u-2", 1, 12L, black);
        black.get();
        Result<GetBlackResult> list = new Result<>();
        BlackApi.getBlackList(app, list);
        list.get();
        Result<Integer> forbid = new Result<>();
        GetForbidApi.getForbid(app, forbid);
        assertEquals(0, (int) forbid.get());

        // Push turned off reaches the next config, and updateUserSetting keeps it.
        Result<Object> setting = new Result<>();
        UpdateUserSettingApi.updateUserSetting(app, 3, 0, setting);
        setting.get();
        Result<ConfigResult> config = new Result<>();
        GetConfigApi.getConfig(config);
        assertEquals(0, config.get().userSetting.push);
        UserSettingManager.getInstance().updateUserSetting(config.get().userSetting);
        assertEquals(0, SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_PUSH));

        // Language channels: change, then the current one is the new one.
        LanguageChannelRepository channels = new LanguageChannelRepository();
        assertTrue(channels.changeChannel("fr").blockingFirst().isSuccess());
        String channel = URLDecoder.decode(channels.getChannel().blockingFirst().getRspData(), "UTF-8");
        assertEquals("fr", JsonParser.parseString(channel).getAsJsonObject().get("gid").getAsString());
    }

    /**
     * A reported message reaches the server with its group's target, and starts the report
     * interval (seconds: 180 by default); the channel pages list the channels with the current one
     * marked.
     */
    @Test
    public void reportStartsTheIntervalAndChannelPagesMarkTheCurrent() throws Exception {
        Field sp = SpManager.class.getDeclaredField("mInstance");
        sp.setAccessible(true);
        sp.set(null, null);
        Future<?> jobs = Executors.newSingleThreadExecutor().submit(() -> {
            assertTrue(ServerTimeManager.getInstance().isCanReport());
            Result<Object> report = new Result<>();
            ReportApi.report(app, new Conversation(Conversation.ConversationType.Group, "g-1", 0), 12L, report);
            report.get();
            assertFalse(ServerTimeManager.getInstance().isCanReport());
            JsonObject sent = null;
            for (StandInServer.Request request : standIn.requests()) {
                if (request.path.equals("/app/message/report")) {
                    sent = request.reqData().getAsJsonObject();
                }
            }
            assertEquals(12L, sent.get("messageId").getAsLong());
            assertEquals("g-1", sent.get("targetId").getAsString());

            LanguageChannelRepository channels = new LanguageChannelRepository();
            assertTrue(channels.changeChannel("ar").blockingFirst().isSuccess());
            JsonArray first = JsonParser.parseString(URLDecoder.decode(channels.getChannelList(1).blockingFirst().getRspData(), "UTF-8"))
                    .getAsJsonObject().getAsJsonArray("list");
            assertEquals(3, first.size());
            for (int i = 0; i < first.size(); i++) {
                JsonObject channel = first.get(i).getAsJsonObject();
                assertEquals(channel.get("gid").getAsString().equals("ar") ? 1 : 0, channel.get("status").getAsInt());
            }
            JsonArray second = JsonParser.parseString(URLDecoder.decode(channels.getChannelList(2).blockingFirst().getRspData(), "UTF-8"))
                    .getAsJsonObject().getAsJsonArray("list");
            assertEquals(0, second.size());
            return null;
        });
        while (!jobs.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        jobs.get();
    }

    /** Waits for a callback's answer. */
    private static class Result<T> implements Callback<T> {
        private final CompletableFuture<T> success = new CompletableFuture<>();
        private final CompletableFuture<String> failure = new CompletableFuture<>();

        @Override
        public void onSuccess(T data) {
            success.complete(data);
        }

        @Override
        public void onFailure(String code, String msg) {
            failure.complete(code);
            success.completeExceptionally(new AssertionError("failed " + code + " " + msg));
        }

        @Override
        public void onServerFailure(String code, String msg) {
            onFailure(code, msg);
        }

        T get() throws Exception {
            return success.get(10, TimeUnit.SECONDS);
        }

        String failure() throws Exception {
            return failure.get(10, TimeUnit.SECONDS);
        }
    }
}

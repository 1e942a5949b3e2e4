package com.ixriza.sdk.social.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.social.SocialTestSupport;
import com.ixriza.stubs.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Under Robolectric a page runs no script, so the test calls the "social" object as the page's
 * script does, and reads the answers the SDK hands back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJsInterfaceTest {

    private int callbackId;

    @Test
    public void pageCallsReachTheSdkAndAreAnswered() throws Exception {
        StandInServer standIn = SocialTestSupport.startStandIn();
        final List<GameSupportAction> actions = new ArrayList<>();
        try {
            SocialTestSupport.startSdk();
            OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.0");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

            String url = standIn.url() + "h5/community/?version=1.0.0";
            SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class,
                    new Intent(app, SocialWebViewActivity.class).putExtra(SocialWebViewActivity.EXTRA_URL, url))
                    .setup().get();
            ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
            assertEquals(url, web.getLastLoadedUrl());
            SocialJsInterface social = (SocialJsInterface) web.getJavascriptInterface("social");

            // user and game info
            assertEquals("p-1", call(web, social, "getGamePlayer", "{}").get("playerId").getAsString());
            assertEquals("100001", call(web, social, "getConfig", "{}").get("appId").getAsString());
            assertEquals("interface not exist", call(web, social, "noSuchCall", "{}").get("error").getAsString());

            // permissions: the player already allowed storage
            assertTrue(call(web, social, "requestSDCardPermission",
                    "{\"requestMsg\":\"Allow?\",\"deniedMsg\":\"Denied\"}").get("result").getAsBoolean());

            // share, each platform through its provider, the share modules started with the SDK: no
            // Facebook (1) or WhatsApp (3) app here, which the provider tells the player
            String notInstalled = app.getString(com.ixriza.sdk.share.base.R.string.sdk_share_not_install_message);
            send(social, "share", "{\"type\":1,\"url\":\"https://game.example/post/1\"}");
            awaitToast(notInstalled.replace("${1}", app.getString(com.ixriza.sdk.share.base.R.string.sdk_share_name_facebook)));
            send(social, "share", "{\"type\":3,\"url\":\"https://game.example/post/1\"}");
            awaitToast(notInstalled.replace("${1}", app.getString(com.ixriza.sdk.share.base.R.string.sdk_share_name_whatsapp)));
            // Instagram (7) gets the picture alone; Twitter (2) the picture and text, and its answer reaches the page
            install(app, "com.instagram.android");
            send(social, "share", "{\"type\":7,\"url\":\"https://game.example/post/1\",\"content\":\"Join\"}");
            ShadowActivity.IntentForResult instagram = awaitStartedForResult(page);
            assertEquals("com.instagram.android", instagram.intent.getPackage());
            assertNull(instagram.intent.getStringExtra(Intent.EXTRA_TEXT));
            install(app, "com.twitter.android");
            int shareId = send(social, "share", "{\"type\":2,\"url\":\"https://game.example/post/1\",\"content\":\"Join\"}");
            ShadowActivity.IntentForResult sent = awaitStartedForResult(page);
            assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
            assertEquals("com.twitter.android", sent.intent.getPackage());
            assertEquals("Join\nhttps://game.example/post/1", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(page).receiveResult(sent.intent, Activity.RESULT_OK, null);
            assertTrue(answer(web, shareId).get("result").getAsBoolean());
            // a share the player backs out of is answered too
            int cancelledId = send(social, "share", "{\"type\":2,\"url\":\"https://game.example/post/1\"}");
            ShadowActivity.IntentForResult cancelled = awaitStartedForResult(page);
            shadowOf(page).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
            assertFalse(answer(web, cancelledId).get("result").getAsBoolean());

            // image pick: the system picker's file comes back as a path the page can show
            int chooseId = send(social, "chooseImage", "{}");
            ShadowActivity.IntentForResult picker = awaitStartedForResult(page);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            File picture = new File(app.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{1, 2, 3});
            }
            shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            JsonObject chosen = answer(web, chooseId);
            assertEquals(picture.getAbsolutePath(), chosen.get("path").getAsString());
            assertEquals("social-web-image://" + picture.getAbsolutePath(), chosen.get("contentPath").getAsString());

            // image upload: a photo goes to the upload address the page names, which keeps it at the address it answers
            File photo = new File(app.getCacheDir(), "photo.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            JsonObject uploaded = call(web, social, "uploadImage",
                    "{\"url\":\"" + standIn.url() + "h5/upload\",\"path\":\"" + photo.getAbsolutePath() + "\"}");
            assertTrue(uploaded.get("result").getAsBoolean());
            URL kept = new URL(uploaded.getAsJsonObject("data").get("url").getAsString());
            assertEquals(200, ((HttpURLConnection) kept.openConnection()).getResponseCode());

            // close
            send(social, "closePage", "{}");
            awaitFinishing(page);

            // a game action: the game is told, and the page closes with the game action result
            IxriZaSupport.setGameSupportActionCallback(new GameActionCallback() {
                @Override
                public void action(GameSupportAction action) {
                    actions.add(action);
                }
            });
            SocialWebViewActivity mallPage = Robolectric.buildActivity(SocialWebViewActivity.class,
                    new Intent(app, SocialWebViewActivity.class).putExtra(SocialWebViewActivity.EXTRA_URL, url))
                    .setup().get();
            SocialJsInterface mallSocial = (SocialJsInterface) shadowOf((WebView) ((ViewGroup) mallPage
                    .findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("social");
            send(mallSocial, "openGameMall", "{}");
            awaitFinishing(mallPage);
            assertEquals(SocialWebViewActivity.GAME_ACTION_RESULT_CODE, shadowOf(mallPage).getResultCode());
            assertEquals(1, actions.size());
            assertEquals(GameSupportAction.OpenGameMall, actions.get(0));
        } finally {
            IxriZaSupport.setGameSupportActionCallback(null);
            OneMTSDK.gameOffline();
            standIn.stop();
            SocialTestSupport.forgetEarlierProcess();
        }
    }

    private int send(SocialJsInterface social, String method, String params) {
        int id = ++callbackId;
        social.request(method, "{\"callbackId\":\"" + id + "\",\"params\":" + params + "}");
        return id;
    }

    private JsonObject call(ShadowWebView web, SocialJsInterface social, String method, String params) throws Exception {
        return answer(web, send(social, method, params));
    }

    /**
     * The rspData of the answer to that call: the page's response function called with the answer
     * as a string.
     */
    private static JsonObject answer(final ShadowWebView web, final int id) throws Exception {
        final JsonObject[] found = new JsonObject[1];
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = web.getLastEvaluatedJavascript();
                String prefix = JsInterface.RESPONSE_JS_FUNCTION + "(";
                if (js == null || !js.startsWith(prefix)) {
                    return false;
                }
                String argument = JsonParser.parseString(js.substring(prefix.length(), js.length() - 1)).getAsString();
                JsonObject response = JsonParser.parseString(argument).getAsJsonObject();
                if (!String.valueOf(id).equals(response.get("callbackId").getAsString())) {
                    return false;
                }
                found[0] = response.getAsJsonObject("rspData");
                return true;
            }
        });
        return found[0];
    }

    private static ShadowActivity.IntentForResult awaitStartedForResult(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(activity).getNextStartedActivityForResult();
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void awaitToast(final String text) throws Exception {
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void awaitFinishing(final Activity activity) throws Exception {
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}

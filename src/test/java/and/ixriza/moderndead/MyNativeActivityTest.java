package and.ixriza.moderndead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 37 commands of MyNativeActivity.UnityCall, as Unity sends them through the game activity's
 * UnityCallSDK, with what each reaches and what Unity hears back (SDKManager).
 */
@RunWith(RobolectricTestRunner.class)
public class MyNativeActivityTest {

    /** Game state, the game's reports (each to every report instance), the FAQ's unread count. */
    @Test
    public void gameStateAndReportCommandsReachTheSdk() throws Exception {
        List<String> reported = new ArrayList<>();
        IReportInstance recorder = (IReportInstance) Proxy.newProxyInstance(IReportInstance.class.getClassLoader(),
                new Class<?>[]{IReportInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPlatformName":
                            return IxriZaDataPlatform.IXRIZA;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "reportSdkReport":
                            return null;
                        default:
                            reported.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                            return null;
                    }
                });
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            ReportManager.getInstance().registerReportInstance(recorder);
            try {
                game.UnityCallSDK("{\"method_name\":\"getSystemLanguage\"}");
                assertEquals("{\"method_name\":\"CB_GetSystemLanguage\",\"result\":{\"systemLanguage\":\""
                        + MyApplication.SystemLanguage + "\"}}", unity.to("SDKManager", "SDKCallBack").get(0));

                game.UnityCallSDK("{\"method_name\":\"setGameLanguage\",\"langId\":3}");
                assertEquals(IxriZaLanguage.FRENCH, IxriZaCore.getGameLanguage());
                game.UnityCallSDK("{\"method_name\":\"setGameVersion\",\"version\":\"1.4.2\"}");
                assertEquals("1.4.2", IxriZaCore.getGameVersion());
                // what ctk's reports carry as game_lang and game_version
                assertEquals("fr", CTKLibrary.getInstance().getGameLang());
                assertEquals("1.4.2", CTKLibrary.getInstance().getGameVersion());
                game.UnityCallSDK("{\"method_name\":\"updateGamePlayer\",\"playerName\":\"Alice\",\"playerId\":\"p-1\",\"serverId\":\"s-9\",\"sysPhoto\":\"3\"}");
                // a message waits for the player in the FAQ; going online asks for the unread count
                postFaqMessage(host.server, "p-1");
                game.UnityCallSDK("{\"method_name\":\"gameOnline\",\"playerName\":\"Alice\",\"playerId\":\"p-1\",\"serverId\":\"s-9\",\"playerVipLevel\":\"3\",\"version\":\"1.4.2\"}");
                assertEquals("p-1", IxriZaCore.getGamePlayerId());
                assertTrue(reported.contains("reportOnline[]"));
                game.UnityCallSDK("{\"method_name\":\"gameReline\"}");
                host.settle();
                assertTrue(requested(host.server, "/community/updateGamePlayer", "\"playerId\":\"p-1\""));
                assertTrue(unity.to("SDKManager", "SDKCallBack").contains(
                        "{\"method_name\":\"CB_Unread_Message_Count_Received\",\"result\":{\"unreadMessageCount\":1}}"));
                game.UnityCallSDK("{\"method_name\":\"gameOffline\"}");
                assertNull(IxriZaCore.getGamePlayerId());

                String[][] reports = {
                        {"{\"method_name\":\"reportCustom\",\"eventName\":\"Tap\",\"paramJsonStr\":\"{\\\"k\\\":\\\"v\\\",\\\"e\\\":\\\"\\\"}\"}", "reportCustomEvent[Tap, Bundle[{k=v}]]"},
                        {"{\"method_name\":\"logEvent\",\"eventName\":\"Open\",\"paramJsonStr\":\"{\\\"n\\\":1,\\\"e\\\":\\\"\\\"}\"}", "reportEvent[Open, {n=1}]"},
                        {"{\"method_name\":\"logClient\",\"eventName\":\"Fps\",\"paramJsonStr\":\"{\\\"fps\\\":60}\"}", "reportClientEvent[Fps, {fps=60}]"},
                        {"{\"method_name\":\"logError\",\"errorName\":\"E1\",\"errorMsg\":\"boom\"}", "reportError[E1, boom]"},
                        {"{\"method_name\":\"reportLevelUp\",\"level\":\"12\"}", "reportLevelUp[12]"},
                        {"{\"method_name\":\"reportPay\",\"price\":\"4.99\"}", "reportPay[4.99]"},
                };
                List<String> expected = new ArrayList<>();
                for (String[] report : reports) {
                    game.UnityCallSDK(report[0]);
                    expected.add(report[1]);
                }
                for (String plain : new String[]{"reportFinishGuide", "reportStartCheckOut", "reportCancelPay",
                        "reportJoinGroup", "reportAlliance", "reportPvp", "reportEnterGameStore",
                        "reportEnterGiftBagStore", "reportGetGift", "reportConsumerGold", "reportAddToCart"}) {
                    game.UnityCallSDK("{\"method_name\":\"" + plain + "\"}");
                    expected.add(plain + "[]");
                }
                reported.removeIf(call -> call.startsWith("reportOnline") || call.startsWith("reportStartup"));
                assertEquals(expected, reported);
                assertTrue(unity.to("SDKManager", "SDKCallBackException").isEmpty());
            } finally {
                Field instances = ReportManager.class.getDeclaredField("reportInstanceList");
                instances.setAccessible(true);
                ((List<?>) instances.get(ReportManager.getInstance())).remove(recorder);
            }
        }
    }

    /**
     * The device logs in (CB_Login); the account's and the SDK's pages open on their screens; the
     * policy terms answer Unity until hidden.
     */
    @Test
    public void loginAndScreenCommandsOpenTheirPages() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            game.UnityCallSDK("{\"method_name\":\"login\"}");
            host.settle();
            List<String> answers = unity.to("SDKManager", "SDKCallBack");
            assertEquals(1, answers.size());
            JSONObject login = new JSONObject(answers.get(0));
            assertEquals("CB_Login", login.getString("method_name"));
            IxriZaUserInfo user = IxriZaAccount.getUserInfo();
            assertEquals(user.getUserId(), login.getJSONObject("result").getString("userId"));
            assertEquals(user.getOriginalId(), login.getJSONObject("result").getString("originalId"));
            assertEquals(user.getAuthId(), login.getJSONObject("result").getString("authId"));
            assertEquals("3.15.4", login.getJSONObject("result").getString("sdkVersion"));
            unity.clear();

            host.started.clear();
            game.UnityCallSDK("{\"method_name\":\"showUserCenter\"}");
            game.UnityCallSDK("{\"method_name\":\"showBindAccount\"}");
            host.settle();
            assertEquals(UserCenterActivity.class.getName(), host.started.get(0).getComponent().getClassName());
            assertEquals(SelectAccountTypeActivity.class.getName(), host.started.get(1).getComponent().getClassName());

            host.started.clear();
            game.UnityCallSDK("{\"method_name\":\"showFAQ\"}");
            game.UnityCallSDK("{\"method_name\":\"showCommunity\"}");
            game.UnityCallSDK("{\"method_name\":\"showQuestionNaireView\",\"url\":\"" + host.server.url() + "h5/survey/7\"}");
            game.UnityCallSDK("{\"method_name\":\"showH5Page\",\"url\":\"" + host.server.url() + "h5/event/1\"}");
            host.settle();
            List<String> pages = new ArrayList<>();
            for (Intent intent : host.started) {
                assertEquals(SocialWebViewActivity.class.getName(), intent.getComponent().getClassName());
                pages.add(intent.getStringExtra(SocialWebViewActivity.EXTRA_URL));
            }
            assertEquals(4, pages.size());
            assertTrue(pages.get(0), pages.get(0).startsWith(host.server.url() + "h5/support/"));
            assertTrue(pages.get(1), pages.get(1).startsWith(host.server.url() + "h5/community/"));
            assertEquals(host.server.url() + "h5/survey/7", pages.get(2));
            assertEquals(host.server.url() + "h5/event/1", pages.get(3));

            game.UnityCallSDK("{\"method_name\":\"showPolicyTerms\"}");
            host.settle();
            Dialog terms = ShadowDialog.getLatestDialog();
            terms.findViewById(com.ixriza.sdk.terms.R.id.omt_sdk_terms_accept).performClick();
            terms.findViewById(com.ixriza.sdk.terms.R.id.omt_sdk_terms_refuse).performClick();
            assertEquals(Arrays.asList(
                    "{\"method_name\":\"CB_ShowPolicyTerms\",\"result\":{\"isSuccess\":\"true\"}}",
                    "{\"method_name\":\"CB_ShowPolicyTerms\",\"result\":{\"isSuccess\":\"false\"}}"),
                    unity.to("SDKManager", "SDKCallBack"));
            game.UnityCallSDK("{\"method_name\":\"hidePolicyTerms\"}");
            host.settle();
            assertFalse(terms.isShowing());
        }
    }

    /**
     * Billing through the absent Play Store: init, then a product list that the store can't answer
     * (Unity hears nothing), a purchase it can't find (CB_Purchase with its code), a restore with
     * nothing to restore; the game's music paused and resumed around the SDK's sounds.
     */
    @Test
    public void paymentCommandsAnswerWhatTheAbsentStoreSays() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        set(manager, "initialized", false);
        ((List<?>) get(manager, "flows")).clear();
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            game.UnityCallSDK("{\"method_name\":\"initPayment\",\"isReview\":false}");
            game.UnityCallSDK("{\"method_name\":\"requestProductList\",\"productIdStr\":\"gems_100,gems_500\"}");
            game.UnityCallSDK("{\"method_name\":\"purchase\",\"productId\":\"gems_100\",\"productQuantiy\":\"1\","
                    + "\"paidAmount\":\"4.99\",\"goodId\":\"g-1\",\"goodQuantiy\":\"1\",\"goodDetail\":\"{\\\"name\\\":\\\"gems\\\"}\","
                    + "\"goodAmount\":\"4.99\",\"goodCurrency\":\"USD\",\"orderCreated\":\"1700000000\","
                    + "\"gameOrderSn\":\"o-1\",\"gameUid\":\"u-1\",\"serverId\":\"s-9\",\"zoneId\":\"7\","
                    + "\"roleId\":\"42\",\"paidCurrency\":\"USD\",\"payChannel\":2,\"extensionInfo\":\"\","
                    + "\"level\":10,\"vipLevel\":3,\"pushId\":0,\"productType\":0}");
            game.UnityCallSDK("{\"method_name\":\"restoreTransaction\"}");
            host.settle();
            assertFalse(IxriZaCore.isGameReviewing());
            IxriZaCore.getGameBgmCallback().onPause();
            IxriZaCore.getGameBgmCallback().onResume();
            assertEquals(Arrays.asList(
                    "{\"method_name\":\"CB_Purchase\",\"result\":{\"status\":1,\"errorMsg\":\"Product not found\"}}",
                    "{\"method_name\":\"CB_GameBGMChange\",\"result\":{\"bgmState\":\"pause\"}}",
                    "{\"method_name\":\"CB_GameBGMChange\",\"result\":{\"bgmState\":\"Resume\"}}"),
                    unity.to("SDKManager", "SDKCallBack"));
            assertTrue(unity.to("SDKManager", "SDKCallBackException").isEmpty());
        }
    }

    /** A name the game doesn't know, no name at all, a key missing: SDKCallBackException. */
    @Test
    public void badCommandsAreAnsweredAsExceptions() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            game.UnityCallSDK("{\"method_name\":\"openShop\"}");
            game.UnityCallSDK("{\"version\":\"1.4.2\"}");
            game.UnityCallSDK("{\"method_name\":\"setGameVersion\"}");
            game.UnityCallSDK("");
            List<String> errors = unity.to("SDKManager", "SDKCallBackException");
            assertEquals(3, errors.size());
            assertEquals("{\"method_name\":\"openShop\",\"exceptionMsg\":\"methodName is invalid\"}", errors.get(0));
            JSONObject noName = new JSONObject(errors.get(1));
            assertEquals("methodName is null", noName.getString("method_name"));
            assertTrue(noName.getString("exceptionMsg").startsWith("org.json.JSONException: No value for method_name"));
            JSONObject noKey = new JSONObject(errors.get(2));
            assertEquals("setGameVersion", noKey.getString("method_name"));
            assertTrue(noKey.getString("exceptionMsg").startsWith("org.json.JSONException: No value for version"));
            assertTrue(unity.to("SDKManager", "SDKCallBack").isEmpty());
        }
    }

    /** What the game's server would do when support answers the player: a message in the FAQ. */
    private static void postFaqMessage(StandInServer server, String playerId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "standin/social/message").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"board\":\"faq\",\"appId\":\"100001\",\"playerId\":\"" + playerId + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static boolean requested(StandInServer server, String path, String containing) throws Exception {
        for (StandInServer.Request request : server.requests()) {
            if (path.equals(request.path) && request.reqData().toString().contains(containing)) {
                return true;
            }
        }
        return false;
    }

    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

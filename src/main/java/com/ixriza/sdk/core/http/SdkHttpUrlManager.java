/*
 * Holds the process-wide tables that map host tag names to base URLs, retry URLs and monitor URLs
 * for SDK HTTP calls. At class load, the static block reads the HTTP environment once, seeds every
 * base URL with that environment's default, and then copies selected entries into the monitor
 * table. init later overlays host configs delivered as SDKConfig.UrlHostConfig entries. Lookups
 * answer an empty string for unknown names. SdkUrlInterceptor reads an empty string as "no usable
 * host", so a tag only takes part in URL switching when both its base and retry entries are
 * non-empty.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkHttpUrlManager {

    // /////////////////////////////////////////////////////////////////////////
    //
    // Host名字，与Http请求基础URL对应。
    //
    // 每一个 Http 请求都要配置上其接口 URL 对应的 Host 名字，
    // SdkUrlInterceptor 根据 Host 名字取得基础 URL 与重试 URL。
    //
    // /////////////////////////////////////////////////////////////////////////

    public static final String SDK_COMMON = "sdkCommon";
    public static final String USER_CENTER = "userCenter";
    public static final String AD_REPORT = "adReport";
    public static final String PUSH = "push";
    /**
     * The COMMUNITY_H5 and FAQ_H5 defaults have no trailing slash, unlike the API hosts.
     */
    public static final String COMMUNITY_H5 = "communityH5";
    public static final String FAQ_H5 = "faqH5";
    public static final String GAME_SUPPORT = "gameSupport";
    public static final String COMMUNITY = "community";
    public static final String FAQ = "faq";
    public static final String AVATAR = "avatar";
    public static final String VOICE = "voice";
    public static final String PAY = "pay";
    public static final String BILLING = "billing";
    /**
     * Unlike the other defaults, the PAY_WEB default is a full page path rather than a host root.
     */
    public static final String PAY_WEB = "pay_web";
    public static final String KAFKA_REPORT = "kafkaReport";

    public static final String CTK_REPORT = "ctkReport";
    public static final String DATA_REPORT = "dataReport";
    /** The log server's address (IxriZaLogger), whole. */
    public static final String LOG = "log";

    /**
     * Maps host name to base URL. The static block puts in 17 keys, one for every host constant
     * except LOG, and init only replaces values under keys already present, so the key set stays
     * fixed. With HashMap's default load factor of 0.75, a capacity of 32 allows 24 entries before
     * resizing, so the 17 entries fit.
     */
    private static HashMap<String, String> baseUrlMap = new HashMap<>(32);
    /**
     * Starts empty. Only the final else branch of init fills it, so under DEBUG or BETA
     * getRetryBaseUrl returns an empty string for every name.
     */
    private static HashMap<String, String> baseRetryUrlMap = new HashMap<>(32);

    /**
     * Keyed by the short MONITOR_* names, not by the host names, and the values are copies of base
     * URLs. putMonitorUrls rewrites its nine keys, and setMonitorUrl only adds keys that are new.
     */
    private static Map<String, String> monitorUrlMap = new HashMap<>(32);

    /**
     * The DEFAULT_* fields are written only in the static block and copied into baseUrlMap there.
     * After that only the map is read, so changing one of these fields later has no effect.
     */
    private static String DEFAULT_BASE_SDK_COMMON_URL;
    private static String DEFAULT_BASE_USER_CENTER_URL;
    private static String DEFAULT_BASE_AD_URL;
    private static String DEFAULT_BASE_PUSH_URL;
    private static String DEFAULT_BASE_COMMUNITY_H5_URL;
    private static String DEFAULT_BASE_FAQ_H5_URL;
    private static String DEFAULT_BASE_GAME_SUPPORT_URL;
    private static String DEFAULT_BASE_COMMUNITY_URL;
    private static String DEFAULT_BASE_FAQ_URL;
    private static String DEFAULT_BASE_AVATAR_URL;
    private static String DEFAULT_BASE_VOICE_URL;
    private static String DEFAULT_BASE_BILLING_URL;
    private static String DEFAULT_BASE_PAY_URL;
    private static String DEFAULT_BASE_PAY_WEB_URL;
    private static String DEFAULT_BASE_KAFKA_REPORT_URL;
    private static String DEFAULT_BASE_DATA_REPORT_URL;
    private static String DEFAULT_BASE_CTK_REPORT_URL;

    /**
     * Returns an empty string, never null, for a name that has no entry, such as LOG, an empty tag
     * or an unknown name.
     */
    public static String getBaseUrl(String key) {
        return baseUrlMap.get(key) == null ? "" : baseUrlMap.get(key);
    }

    /**
     * Package-private; gives an empty string for keys never put into the table.
     */
    static String getMonitorUrl(String key) {
        String result = monitorUrlMap.get(key);
        return result == null ? "" : result;
    }

    public static String getRetryBaseUrl(String key) {
        String result = baseRetryUrlMap.get(key);
        return result == null ? "" : result;
    }

    /**
     * Overlays host configs on the defaults, choosing the field by environment: debugUrl for
     * DEBUG, betaUrl for BETA, and url plus retryUrl otherwise. Example: in the last branch, the
     * entry {name "pay", url A, retryUrl B} makes getBaseUrl("pay") return A and
     * getRetryBaseUrl("pay") return B.
     */
    public static void init(List<SDKConfig.UrlHostConfig> list) {

        // A null or empty list leaves every table as the static block built it and skips
        // putMonitorUrls.
        if (list == null || list.size() <= 0) {
            return;
        }

        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();

        SDKConfig.UrlHostConfig urlHostConfig = null;
        for (int i = 0; i < list.size(); i++) {
            urlHostConfig = list.get(i);
            // Null entries and entries with no name are skipped without affecting the rest.
            if (urlHostConfig == null || TextUtils.isEmpty(urlHostConfig.name)) {
                continue;
            }

            // In DEV, the first named entry ends the whole method, so no config is applied and
            // putMonitorUrls is not reached; DEV runs on built-in defaults only.
            if (environment == OneMTSDKHttpEnvironment.DEV) {
                return;
            } else if (LOG.equals(urlHostConfig.name)) {
                // The chosen URL is passed to the logger with no emptiness check, unlike the base
                // URL branches below.
                IxriZaLogger.setServerUrl(environment == OneMTSDKHttpEnvironment.DEBUG ? urlHostConfig.debugUrl
                        : environment == OneMTSDKHttpEnvironment.BETA ? urlHostConfig.betaUrl : urlHostConfig.url);
            } else if (baseUrlMap.containsKey(urlHostConfig.name)) {
                if (environment == OneMTSDKHttpEnvironment.DEBUG) {
                    // An empty field keeps the existing value; it does not clear it.
                    if (!TextUtils.isEmpty(urlHostConfig.debugUrl)) {
                        baseUrlMap.put(urlHostConfig.name, urlHostConfig.debugUrl);
                    }
                } else if (environment == OneMTSDKHttpEnvironment.BETA) {
                    if (!TextUtils.isEmpty(urlHostConfig.betaUrl)) {
                        baseUrlMap.put(urlHostConfig.name, urlHostConfig.betaUrl);
                    }
                } else {
                    if (!TextUtils.isEmpty(urlHostConfig.url)) {
                        baseUrlMap.put(urlHostConfig.name, urlHostConfig.url);
                    }
                    // The retry URL is stored only in this branch, and its check is independent of
                    // the url check above it.
                    if (!TextUtils.isEmpty(urlHostConfig.retryUrl)) {
                        baseRetryUrlMap.put(urlHostConfig.name, urlHostConfig.retryUrl);
                    }
                }
            }
        }
        // Rebuilds the monitor entries so they follow any base URLs that were just overridden.
        putMonitorUrls();
    }


    /**
     * The MONITOR_* constants are the keys of monitorUrlMap. Some of them share text with host
     * names, such as "push" and "voice", but they belong to a separate map.
     */
    public static final String MONITOR_USER_CENTER = "uc";
    public static final String MONITOR_VOICE = "voice";
    public static final String MONITOR_PUSH = "push";
    /**
     * This key is filled from the BILLING base URL, not from PAY.
     */
    public static final String MONITOR_PAY = "pay";
    public static final String MONITOR_SDK_COMMON = "common";
    public static final String MONITOR_AVATAR = "avatar";
    public static final String MONITOR_COMMUNITY = "co";
    public static final String MONITOR_FAQ = "cs";
    public static final String MONITOR_GAME_SUPPORT = "event";

    static {
        // Runs once at class load, so the defaults follow the environment reported at that moment.
        // The maps declared above it are initialized first because static initializers run in
        // textual order; moving those declarations below this block would leave them null here.
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        // The DEV and DEBUG defaults differ only for SDK_COMMON, USER_CENTER, COMMUNITY_H5,
        // FAQ_H5, COMMUNITY and FAQ; all other hosts match.
        if (environment == OneMTSDKHttpEnvironment.DEV) {
            DEFAULT_BASE_SDK_COMMON_URL = "http://apisdkcommondev.gamesdk.example/";
            DEFAULT_BASE_USER_CENTER_URL = "http://apiucdev.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gamesdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "http://apicosdkdev.gamesdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "http://apicssdkdev.gamesdk.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesdk.example/";
            DEFAULT_BASE_COMMUNITY_URL = "http://apicosdkdev.gamesdk.example/";
            DEFAULT_BASE_FAQ_URL = "http://apicssdkdev.gamesdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://rechargedebug.gamesdk.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesdk.example/";
        } else if (environment == OneMTSDKHttpEnvironment.DEBUG) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommondebug.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucdebug.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gamesdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkdebug.gamesdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkdebug.gamesdk.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesdk.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkdebug.gamesdk.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkdebug.gamesdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://rechargedebug.gamesdk.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesdk.example/";
        } else if (environment == OneMTSDKHttpEnvironment.BETA) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommonbeta.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucbeta.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://adbeta.gamesdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushbeta.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkbeta.gamesdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkbeta.gamesdk.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesdk.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkbeta.gamesdk.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkbeta.gamesdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://paydebug.k8s.gamesdk.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesdk.example/";
        } else {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommon.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiuc.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://adapi.gamesdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://api.push.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdk.gamesdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdk.gamesdk.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventnotice.gamesdk.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdk.gamesdk.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdk.gamesdk.example/v2/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapi.appsvc.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileupload.gamesdk.example/";
            DEFAULT_BASE_BILLING_URL = "https://iap.appsvc.example/";
            DEFAULT_BASE_PAY_URL = "https://pay.gamesdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://pay.gamesdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapi.gamesdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport.gamesdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgapi.gamesdk.example/";
        }
        // From this point every host key is present, which is what lets the containsKey check in
        // init accept config names.
        baseUrlMap.put(SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        baseUrlMap.put(USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        baseUrlMap.put(AD_REPORT, DEFAULT_BASE_AD_URL);
        baseUrlMap.put(PUSH, DEFAULT_BASE_PUSH_URL);
        baseUrlMap.put(COMMUNITY_H5, DEFAULT_BASE_COMMUNITY_H5_URL);
        baseUrlMap.put(FAQ_H5, DEFAULT_BASE_FAQ_H5_URL);
        baseUrlMap.put(GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        baseUrlMap.put(COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        baseUrlMap.put(FAQ, DEFAULT_BASE_FAQ_URL);
        baseUrlMap.put(AVATAR, DEFAULT_BASE_AVATAR_URL);
        baseUrlMap.put(VOICE, DEFAULT_BASE_VOICE_URL);
        baseUrlMap.put(PAY, DEFAULT_BASE_PAY_URL);
        baseUrlMap.put(BILLING, DEFAULT_BASE_BILLING_URL);
        baseUrlMap.put(PAY_WEB, DEFAULT_BASE_PAY_WEB_URL);
        baseUrlMap.put(KAFKA_REPORT, DEFAULT_BASE_KAFKA_REPORT_URL);
        baseUrlMap.put(DATA_REPORT, DEFAULT_BASE_DATA_REPORT_URL);
        baseUrlMap.put(CTK_REPORT, DEFAULT_BASE_CTK_REPORT_URL);

        // Builds the first monitor table from the defaults just stored.
        putMonitorUrls();

    }

    /**
     * The monitored hosts (NetworkAnalysisInterceptor) are those of the base URLs, paired by name.
     */
    private static void putMonitorUrls() {
        // Overwrites these nine keys each time it runs, including any value setMonitorUrl stored
        // under one of them; a missing base key would store null.
        monitorUrlMap.put(MONITOR_SDK_COMMON, baseUrlMap.get(SDK_COMMON));
        monitorUrlMap.put(MONITOR_USER_CENTER, baseUrlMap.get(USER_CENTER));
        monitorUrlMap.put(MONITOR_PUSH, baseUrlMap.get(PUSH));
        monitorUrlMap.put(MONITOR_GAME_SUPPORT, baseUrlMap.get(GAME_SUPPORT));
        monitorUrlMap.put(MONITOR_COMMUNITY, baseUrlMap.get(COMMUNITY));
        monitorUrlMap.put(MONITOR_FAQ, baseUrlMap.get(FAQ));
        monitorUrlMap.put(MONITOR_AVATAR, baseUrlMap.get(AVATAR));
        monitorUrlMap.put(MONITOR_VOICE, baseUrlMap.get(VOICE));
        monitorUrlMap.put(MONITOR_PAY, baseUrlMap.get(BILLING));
    }

    /**
     * Adds a URL only under a new key. The nine built-in keys already exist after class load, so a
     * call such as setMonitorUrl("uc", x) changes nothing, while a new key keeps its value through
     * later init calls.
     */
    public static void setMonitorUrl(String key, String url) {
        if (!monitorUrlMap.containsKey(key)) {
            monitorUrlMap.put(key, url);
        }
    }


}

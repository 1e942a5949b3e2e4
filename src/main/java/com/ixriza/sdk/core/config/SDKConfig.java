package com.ixriza.sdk.core.config;

import java.util.List;
import java.util.Map;

/**
 * Built by Gson from onemt-sdk-config.json in SDKConfigManager.init. Field names are the JSON keys.
 * Absent keys leave objects and strings null, booleans false and numbers 0.
 */
public class SDKConfig {

    public AppInfoConfig appInfo;
    /**
     * Must be present: init throws when this is null. Entries are matched exactly against
     * SDKConfigManager.Modules strings.
     */
    public List<String> modules;
    /**
     * Login types the user centre offers, matched against SDKConfigManager.UcLoginType.
     */
    public List<String> ucLoginType;
    public List<UrlHostConfig> urlHosts;

    public GoogleConfig google;
    public FacebookConfig facebook;
    public FirebaseConfig firebase;
    public AdjustConfig adjust;

    public FirebaseReportConfig firebaseReport;
    public FacebookReportConfig facebookReport;
    public AdjustReportConfig adjustReport;
    public CtkReportConfig ctkReport;

    public static class AppInfoConfig {
        public String appId;
        public String appKey;
        public String channel;
    }

    /**
     * One host name of SdkHttpUrlManager with its URL for each environment.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String retryUrl;
        public String betaUrl;
        public String debugUrl;
    }

    public static class GoogleConfig {
        public String googlePlayClientId;
    }

    public static class FacebookConfig {
        public String facebookAppId;
    }

    public static class FirebaseConfig {
        public String pushSenderId;
    }

    public static class AdjustConfig {
        public String appToken;
        public long appSecretId;
        public long appSecretInfo1;
        public long appSecretInfo2;
        public long appSecretInfo3;
        public long appSecretInfo4;
        public boolean enableImei;
    }

    public static class FirebaseReportConfig {
        public EventStatus eventStatus;
    }

    public static class FacebookReportConfig {
        public EventStatus eventStatus;
    }

    public static class AdjustReportConfig {
        public EventStatus eventStatus;
        /**
         * Adjust event token by event name, e.g. "LevelUp5".
         */
        public Map<String, String> eventToken;
    }

    public static class CtkReportConfig {
        public String appId;
        public String appKey;
    }

    /**
     * Which events a report channel sends; shared by the Firebase, Facebook and Adjust reports. A
     * flag missing from the JSON is false, so that event is not sent.
     */
    public static class EventStatus {
        public boolean AddtoCart;
        public boolean Alliance;
        public boolean CancelPay;
        public boolean ConsumerGold;
        public boolean Day2Active;
        public boolean Day3Active;
        public boolean Day7Active;
        public boolean EnterGameStore;
        public boolean EnterGiftBagStore;
        public boolean FemaleFirstOnline;
        public boolean FinishGuide;
        public boolean GetGift;
        public boolean JoinGroup;
        public boolean LevelUp;
        public boolean MaleFirstOnline;
        public boolean Online;
        public boolean Pay;
        public boolean Pvp;
        public boolean Register;
        public boolean Share;
        public boolean SpendCredits;
        public boolean StartCheckOut;
    }
}

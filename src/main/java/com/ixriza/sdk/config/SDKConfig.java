/*
 * Plain data model for the SDK's JSON config file. SDKConfigManager.init fills it with a default
 * Gson instance, so each JSON key must match a field name exactly, case included. Keys that are
 * absent leave object and String fields null, booleans false and ints 0. Unknown keys are ignored.
 * Nested static classes mirror the nesting of the JSON: app info, the enabled module list,
 * per-feature credentials, per-provider event switches and named URL hosts. Callers null-check any
 * block they read, because none of them is required except modules.
 */
package com.ixriza.sdk.config;

import java.util.List;

/**
 * Public mutable fields with no constructor, so Gson can instantiate the class and set fields
 * directly without setters.
 */
public class SDKConfig {
    /**
     * Reference values for AppInfoConfig.screenOrientation; nothing here compares them against the
     * parsed value.
     */
    public static final String SCREEN_ORIENTATION_PORTRAIT = "portrait";
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "landscape";
    public static final String SCREEN_ORIENTATION_UNSPECIFIED = "unspecified";

    public String appConfigName;

    public AppInfoConfig appInfo;
    /**
     * Module names drawn from SDKConfigManager.Modules. SDKConfigManager.init throws if this key
     * is absent, but an empty list is accepted and later yields no init paths.
     */
    public List<String> modules;
    public VoiceConfig voice;
    public AccountConfig account;
    public PushConfig push;
    public ReportConfig report;

    /**
     * Each entry is an independent host record, matched by its name field; duplicates and order
     * are kept exactly as they appear in the JSON.
     */
    public List<UrlHostConfig> urlHosts;

    /**
     * Declared as a static nested class so Gson can create it without an enclosing SDKConfig
     * instance, and the same holds for every nested class below.
     */
    public static class AppInfoConfig {
        public String appId;
        public String appKey;
        public String language;
        public String channel;
        /**
         * Stored as a raw string, so a value outside the listed three parses without error.
         */
        public String screenOrientation;//有效值【unspecified、landscape、portrait】
    }

    public static class VoiceConfig {
        public String agora;
    }

    public static class AccountConfig {
        public QQConfig qq;
        /**
         * Free-form strings; nothing in this class ties them to the sub-configs below, and a
         * missing key leaves the list null.
         */
        public List<String> loginType;
        public FacebookConfig facebook;
        public WechatConfig wechat;
        public GoogleConfig google;

        public static class WechatConfig {
            public String appId;
            public String appKey;

        }

        public static class QQConfig {
            public String appId;
            public String appKey;
        }

        public static class FacebookConfig {
            public String facebookAppId;
            public String facebookLoginProtocolScheme;
        }
        public static class GoogleConfig {
            public String googlePlayClientId;
            public String googleGamesServiceAppId;
        }
    }

    public static class PushConfig {
        public FirebaseConfig firebase;

        public static class FirebaseConfig {
            public String firebaseSenderId;
        }
    }

    public static class ReportConfig {
        public AdjustConfig adjust;
        public AppsflyerConfig appsflyer;
        /**
         * Resolves to ReportConfig.FacebookConfig, not AccountConfig.FacebookConfig, so this JSON
         * block holds event switches rather than login ids.
         */
        public FacebookConfig facebook;
        /**
         * Resolves to ReportConfig.FirebaseConfig (event switches), a different type from
         * PushConfig.FirebaseConfig, which holds a sender id.
         */
        public FirebaseConfig firebase;
        public ToutiaoConfig toutiao;

        public static class AdjustConfig {
            public ConfigConfig config;
            public EventStatusConfig eventStatus;
            public EventTokenConfig eventToken;
            /**
             * A primitive, so it is false whenever the key is omitted.
             */
            public boolean enableImei;

            /**
             * The int fields need JSON numbers or numeric strings. Any other value makes Gson
             * throw, and init turns that into a load failure. An omitted key reads as 0.
             */
            public static class ConfigConfig {
                public String appToken;
                public int appSecretId;
                public int appSecretInfo1;
                public int appSecretInfo2;
                public int appSecretInfo3;
                public int appSecretInfo4;
            }

            public static class EventStatusConfig {
                /**
                 * Capitalised field names mean the JSON keys must also be capitalised, for example
                 * "Register". A lower-case "register" is ignored and the flag stays false.
                 */
                public boolean Register;
                public boolean Pay;
                public boolean EnterGameStore;
                public boolean ConsumerGold;
                public boolean LevelUp;
                public boolean CancelPay;
                public boolean EnterGiftBagStore;
                public boolean Share;
                public boolean FinishGuide;
                public boolean Online;
                public boolean StartCheckOut;
                public boolean GetGift;
                public boolean Alliance;
                public boolean JoinGroup;
                public boolean Pvp;
            }

            /**
             * One string per event name. The LevelUpN entries are separate keys, and any that are
             * missing stay null rather than falling back to LevelUp.
             */
            public static class EventTokenConfig {
                public String LevelUp;
                public String LevelUp3;
                public String LevelUp5;
                public String Register;
                public String Pay;
                public String EnterGameStore;
                public String ConsumerGold;
                public String LevelUp6;
                public String LevelUp10;
                public String LevelUp11;
                public String LevelUp13;
                public String LevelUp15;
                public String LevelUp16;
                public String LevelUp19;
                public String LevelUp20;
                public String LevelUp25;
                public String LevelUp30;
                public String LevelUp35;
                public String LevelUp40;
                public String LevelUp45;
                public String LevelUp50;
                public String LevelUp55;
                public String CancelPay;
                public String EnterGiftBagStore;
                public String Share;
                public String FinishGuide;
                public String Online;
                public String StartCheckOut;
                public String GetGift;
                public String Alliance;
                public String JoinGroup;
                public String Pvp;
            }
        }

        public static class AppsflyerConfig {
            public ConfigConfig config;
            public EventStatusConfig eventStatus;

            /**
             * A separate type from AdjustConfig.ConfigConfig despite the same simple name, so each
             * provider's config block has its own field set.
             */
            public static class ConfigConfig {
                public String appKey;
            }

            public static class EventStatusConfig {
                public boolean Register;
                public boolean Pay;
                public boolean EnterGameStore;
                public boolean ConsumerGold;
                public boolean LevelUp;
                public boolean CancelPay;
                public boolean EnterGiftBagStore;
                public boolean Share;
                public boolean FinishGuide;
                public boolean Online;
                public boolean StartCheckOut;
                public boolean GetGift;
                public boolean Alliance;
                public boolean JoinGroup;
                public boolean Pvp;
            }
        }

        public static class FacebookConfig {
            public EventStatusConfig eventStatus;

            public static class EventStatusConfig {
                public boolean Register;
                public boolean Pay;
                public boolean EnterGameStore;
                public boolean ConsumerGold;
                public boolean LevelUp;
                public boolean CancelPay;
                public boolean EnterGiftBagStore;
                public boolean Share;
                public boolean FinishGuide;
                public boolean Online;
                public boolean StartCheckOut;
                public boolean GetGift;
                public boolean Alliance;
                public boolean JoinGroup;
                public boolean Pvp;
            }
        }

        public static class FirebaseConfig {
            public EventStatusConfig eventStatus;

            public static class EventStatusConfig {
                public boolean Register;
                public boolean Pay;
                public boolean EnterGameStore;
                public boolean ConsumerGold;
                public boolean LevelUp;
                public boolean CancelPay;
                public boolean EnterGiftBagStore;
                public boolean Share;
                public boolean FinishGuide;
                public boolean Online;
                public boolean StartCheckOut;
                public boolean GetGift;
                public boolean Alliance;
                public boolean JoinGroup;
                public boolean Pvp;
            }
        }

        public static class ToutiaoConfig {
            public ConfigConfig config;
            public EventStatusConfig eventStatus;

            public static class ConfigConfig {
                /**
                 * Parsed as an int, unlike the String ids in other blocks, so the JSON value must
                 * be numeric.
                 */
                public int appId;
                public String appName;
                public String channel;
            }

            public static class EventStatusConfig {
                public boolean Register;
                public boolean Pay;
                public boolean EnterGameStore;
                public boolean ConsumerGold;
                public boolean LevelUp;
                public boolean CancelPay;
                public boolean EnterGiftBagStore;
                public boolean Share;
                public boolean FinishGuide;
                public boolean Online;
                public boolean StartCheckOut;
                public boolean GetGift;
                public boolean Alliance;
                public boolean JoinGroup;
                public boolean Pvp;
            }
        }
    }

    /**
     * Every field is an optional string; which of url, retryUrl, betaUrl or debugUrl gets used is
     * not decided here.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String retryUrl;
        public String betaUrl;
        public String debugUrl;
    }
}

/*
 * Holds the SDK configuration parsed from a JSON file and answers questions about it. init must
 * run first: it reads the file, parses it with Gson into SDKConfig and stores it in a static
 * field, and it throws if parsing fails or the result has no modules list. A static table maps
 * each module key from Modules to an init router path. getCurrentModulesInitRouterPathList turns
 * the configured module list into an ordered list of those paths. isSupported checks a login type
 * string against the configured login-type list.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKConfigManager {

    /**
     * Set only by init and read by the lookups below; getCurrentModulesInitRouterPathList reads it
     * without a null check, so init must have succeeded first.
     */
    private static SDKConfig SDK_CONFIG;
    /**
     * Keys are Modules constants and entries are added once in the static block below; a
     * configured key with no entry here, such as payH5, is skipped when building the path list.
     */
    private static HashMap<String, String> MODULES_INIT_ROUTER_PATH_MAPPING = new HashMap<>();

    static {
        // Push
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.PUSH_BASE, "/omt_sdk_push_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.PUSH_FIREBASE, "/omt_sdk_push_firebase/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.PUSH_JIGUANG, "/omt_sdk_push_jiguang/init");
        //Report
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_BASE, "/omt_sdk_report_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_ADREPORT, "/omt_sdk_report_adreport/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_CTK, "/omt_sdk_report_ctk/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_FIREBASE, "/omt_sdk_report_firebase/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_FACEBOOK, "/omt_sdk_report_facebook/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_ADJUST, "/omt_sdk_report_adjust/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.REPORT_TOUTIAO, "/omt_sdk_report_toutiao/init");
        //Social
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.SOCIAL, "/omt_sdk_social/init");
        //Account
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_BASE, "/omt_sdk_account_base/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_EMAIL, "/omt_sdk_account_email/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_GOOGLE, "/omt_sdk_account_google/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_FACEBOOK, "/omt_sdk_account_facebook/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_WECHAT, "/omt_sdk_account_wechat/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_QQ, "/omt_sdk_account_qq/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.ACCOUNT_HUAWEI, "/omt_sdk_account_huawei/init");
        //Pay
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.PAY_ALI, "/omt_sdk_pay_ali/init");
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.PAY_WECHAT, "/omt_sdk_pay_wechat/init");
        //Network Analytics
        MODULES_INIT_ROUTER_PATH_MAPPING.put(SDKConfigManager.Modules.NETWORK_ANALYTICS, "/omt_sdk_network_analytics/init");
    }

    /**
     * Module keys as they appear in the config file's modules list; lookups in the mapping are
     * exact and case-sensitive.
     */
    public static class Modules {
        //Push
        public static final String PUSH_BASE = "pushBase";
        public static final String PUSH_FIREBASE = "pushFirebase";
        public static final String PUSH_JIGUANG = "pushJiguang";
        //Report
        public static final String REPORT_BASE = "reportBase";
        public static final String REPORT_ADREPORT = "reportAdreport";
        public static final String REPORT_CTK = "reportCtk";
        public static final String REPORT_FIREBASE = "reportFirebase";
        public static final String REPORT_FACEBOOK = "reportFacebook";
        public static final String REPORT_ADJUST = "reportAdjust";
        public static final String REPORT_TOUTIAO = "reportToutiao";
        //Social
        public static final String SOCIAL = "social";
        //Account
        public static final String ACCOUNT_BASE = "accountBase";
        public static final String ACCOUNT_EMAIL = "accountEmail";
        public static final String ACCOUNT_GOOGLE = "accountGoogle";
        public static final String ACCOUNT_FACEBOOK = "accountFacebook";
        public static final String ACCOUNT_WECHAT = "accountWechat";
        public static final String ACCOUNT_QQ = "accountQQ";
        public static final String ACCOUNT_HUAWEI = "accountHuawei";
        //Pay
        public static final String PAY_ALI = "payAli";
        public static final String PAY_WECHAT = "payWechat";
        public static final String PAY_H5 = "payH5";
        //Network Analytics
        public static final String NETWORK_ANALYTICS = "networkAnalytics";
    }

    /**
     * Login type strings compared against config.ucLoginType in isSupported, using exact,
     * case-sensitive matching.
     */
    public static class UcLoginType {
        public static final String GOOGLE = "google";
        public static final String INSTAGRAM = "instagram";
        public static final String FACEBOOK = "facebook";
        public static final String EMAIL = "email";
        public static final String WECHAT = "wechat";
        public static final String QQ = "qq";
        public static final String GAMECENTER = "gamecenter";
        public static final String HUAWEI = "huawei";
    }

    /**
     * Returns a fresh list on each call. If modules is null or empty, the result is empty and does
     * not even hold the core path. Otherwise the core path comes first, followed by the mapped
     * paths in config order, skipping empty or unknown keys and duplicates. Example: [accountBase,
     * payH5, accountBase, ""] gives [/omt_sdk_core/init, /omt_sdk_account_base/init].
     */
    public static ArrayList<String> getCurrentModulesInitRouterPathList() {
        List<String> moddules = SDK_CONFIG.modules;
        if (moddules == null || moddules.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<String> modulesInitRouterPathList = new ArrayList<>();
        // Added before the loop, so the core path is always at index 0 of a non-empty result.
        modulesInitRouterPathList.add("/omt_sdk_core/init");
        for (String module : moddules) {
            if (!TextUtils.isEmpty(module) && MODULES_INIT_ROUTER_PATH_MAPPING.containsKey(module)) {
                String modulesInitRouterPath = MODULES_INIT_ROUTER_PATH_MAPPING.get(module);
                // The contains check keeps each path once even when a module is listed twice.
                if (!TextUtils.isEmpty(modulesInitRouterPath) && !modulesInitRouterPathList.contains(modulesInitRouterPath)) {
                    modulesInitRouterPathList.add(modulesInitRouterPath);
                }
            }
        }
        return modulesInitRouterPathList;
    }

    public static SDKConfig getSDKConfig() {
        return SDK_CONFIG;
    }

    /**
     * Any exception from reading or parsing is logged and rethrown as a RuntimeException. A parse
     * that yields null (Gson returns null for empty input), or a config without modules, raises
     * IllegalArgumentException. Callers therefore get either a config with a non-null modules list
     * or an exception.
     */
    public static SDKConfig init(Context context) {
        SDKConfig config = null;
        try {
            String configText = ConfigFileReader.read(context);
            config = new Gson().fromJson(configText, SDKConfig.class);
            // Stored before the checks below, so a config that parsed but lacks modules is still
            // kept in SDK_CONFIG when the IllegalArgumentException is thrown.
            SDK_CONFIG = config;
        } catch (Exception e) {
            // Logging has its own try so that a failing logger cannot replace the exception thrown
            // afterwards.
            try {
                Map<String, String> log = new HashMap();
                log.put("where", "SDKConfigManager|init");
                log.put("what", "解析配置文件失败");
                log.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("sdkConfig", log);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // The message tells the integrator where onemt-sdk-config.json must be placed.
            throw new RuntimeException("加载配置文件失败,请将配置文件onemt-sdk-config.json放在主模块目录下" +
                    "或将配置文件onemt-sdk-config.json放在项目根目录下，并检查配置文件是否正确。");
        }
        if (config == null || config.modules == null) {
            try {
                Map<String, String> log = new HashMap();
                log.put("where", "SDKConfigManager|init");
                log.put("what", "配置文件内容异常，解析为空或没有modules节点");
                IxriZaLogger.logInfo("sdkConfig", log);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件的内容是否正确");
        }
        return config;
    }

    /**
     * Returns false for an empty type, before init, or when ucLoginType is null or empty;
     * otherwise it returns true only on an exact match. Example: with [google, email], "email"
     * gives true and "Email" gives false.
     */
    public static boolean isSupported(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        SDKConfig config = SDKConfigManager.getSDKConfig();
        if (config != null) {
            List<String> types = config.ucLoginType;
            if (types != null && types.size() > 0) {
                return types.contains(type);
            }
        }
        return false;
    }

}

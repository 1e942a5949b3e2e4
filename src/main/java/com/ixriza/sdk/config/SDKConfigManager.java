/*
 * Loads the SDK config once into a static field and rejects content that is unusable. It then
 * turns the configured module names into an ordered, duplicate-free list of init router path
 * strings. Call init first: getSDKConfig returns null until then, and
 * getCurrentModulesInitRouterPathList dereferences the static config directly. A read or parse
 * failure is first reported to IxriZaLogger, then rethrown as an unchecked exception. Module names
 * map to paths through a static table filled at class load, and the core, push-base and
 * report-base paths are added ahead of the per-module paths.
 */
package com.ixriza.sdk.config;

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
     * Written only by init. It stays null if parsing throws. It keeps the parsed object even when
     * init then throws for a missing modules node.
     */
    private static SDKConfig SDK_CONFIG;

    private static final String TAG = "SDKConfigManager";

    public static SDKConfig getSDKConfig() {
        return SDK_CONFIG;
    }

    public static void init(Context context) {

        //读取配置项并进行初始化
        try {
            // Any exception from reading or from Gson lands in the catch below. Gson returns null
            // for null input instead of throwing, and the null check after the try handles that
            // case.
            String text = ConfigFileReader.readConfig(context);
            SDK_CONFIG = new Gson().fromJson(text, SDKConfig.class);
        } catch (Exception e) {
            //上报事件
            try {
                // Reporting sits in its own try that catches Throwable, so a logger failure cannot
                // replace the RuntimeException thrown below. The original exception reaches only
                // this map, as a stack-trace string.
                Map<String, String> logInfo = new HashMap<>();
                logInfo.put("where", "SDKConfigManager|init");
                logInfo.put("what", "解析配置文件失败");
                logInfo.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("sdkConfig", logInfo);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // Unchecked, so it propagates through callers of init without a throws clause, and
            // SDK_CONFIG is left unset.
            throw new RuntimeException("加载配置文件失败,请将配置文件onemt-sdk-config.json放在主模块目录下或将配置文件onemt-sdk-config.json放在项目根目录下，并检查配置文件是否正确。");
        }


        // Catches JSON that parses to nothing and JSON without a modules key. An empty modules
        // array is not null, so it passes.
        if (SDK_CONFIG == null || SDK_CONFIG.modules == null) {
            //上报事件
            try {
                Map<String, String> logInfo = new HashMap<>();
                logInfo.put("where", "SDKConfigManager|init");
                logInfo.put("what", "配置文件内容异常，解析为空或没有modules节点");
                IxriZaLogger.logInfo("sdkConfig", logInfo);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件的内容是否正确");
        }
    }

    /**
     * Result order is CORE, then PUSH_BASE, then REPORT_BASE, then the mapped paths in config
     * order. Blanks, unknown names and repeats are skipped. Example:
     * ["reportAdjust","accountEmail","reportAdjust","x"] gives [CORE, REPORT_BASE, REPORT_ADJUST,
     * ACCOUNT_EMAIL]. Throws NullPointerException if init never assigned SDK_CONFIG.
     */
    public static ArrayList<String> getCurrentModulesInitRouterPathList() {
        List<String> modules = SDK_CONFIG.modules;
        // An empty module list returns an empty list, so even CORE is left out in that case.
        if (modules == null || modules.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<String> modulesInitRouterPathList = new ArrayList<>();
        //core模块必需
        modulesInitRouterPathList.add(ModulesInitRouterPath.CORE);

        //push模块initPath
        if (modules.contains(Modules.PUSH_FIREBASE) || modules.contains(Modules.PUSH_JIGUANG)) {
            // Added before the loop so the base path always precedes the provider push paths in
            // the result.
            modulesInitRouterPathList.add(ModulesInitRouterPath.PUSH_BASE);
        }

        //report模块initPath
        if (modules.contains(Modules.REPORT_FIREBASE) || modules.contains(Modules.REPORT_FACEBOOK) || modules.contains(Modules.REPORT_ADJUST) || modules.contains(Modules.REPORT_TOUTIAO)) {
            // Any one of the four report modules is enough to add the shared report base path
            // once, ahead of its providers.
            modulesInitRouterPathList.add(ModulesInitRouterPath.REPORT_BASE);
        }

        // A linear scan that keeps the order of the config list. A name missing from the mapping
        // is ignored silently rather than raising an error.
        for (String module : modules) {
            if (!TextUtils.isEmpty(module)) {
                if (MODULES_INIT_ROUTER_PATH_MAPPING.containsKey(module)) {
                    String initRouterPath = MODULES_INIT_ROUTER_PATH_MAPPING.get(module);
                    // Checks the list already built, so repeated module names add their path only
                    // once. The check is a linear contains over a small list.
                    if (!TextUtils.isEmpty(initRouterPath) && !modulesInitRouterPathList.contains(initRouterPath)) {
                        modulesInitRouterPathList.add(initRouterPath);
                    }
                }
            }

        }
        return modulesInitRouterPathList;
    }

    /**
     * Declared before the static block so it is already assigned when the block adds entries.
     */
    private static HashMap<String, String> MODULES_INIT_ROUTER_PATH_MAPPING = new HashMap<>();

    static {
        // Every constant in Modules gets exactly one entry. CORE, PUSH_BASE and REPORT_BASE have
        // no module name and are added only by the explicit checks above.
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_EMAIL, ModulesInitRouterPath.ACCOUNT_EMAIL);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_GOOGLE, ModulesInitRouterPath.ACCOUNT_GOOGLE);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_FACEBOOK, ModulesInitRouterPath.ACCOUNT_FACEBOOK);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_INSTAGRAM, ModulesInitRouterPath.ACCOUNT_INSTAGRAM);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_WECHAT, ModulesInitRouterPath.ACCOUNT_WECHAT);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.ACCOUNT_QQ, ModulesInitRouterPath.ACCOUNT_QQ);


        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_FIREBASE, ModulesInitRouterPath.PUSH_FIREBASE);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PUSH_JIGUANG, ModulesInitRouterPath.PUSH_JIGUANG);

        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_FIREBASE, ModulesInitRouterPath.REPORT_FIREBASE);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_FACEBOOK, ModulesInitRouterPath.REPORT_FACEBOOK);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_ADJUST, ModulesInitRouterPath.REPORT_ADJUST);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.REPORT_TOUTIAO, ModulesInitRouterPath.REPORT_TOUTIAO);

        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SHARE_FACEBOOK, ModulesInitRouterPath.SHARE_FACEBOOK);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SHARE_INSTAGRAM, ModulesInitRouterPath.SHARE_INSTAGRAM);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SHARE_TWITTER, ModulesInitRouterPath.SHARE_TWITTER);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SHARE_WECHAT, ModulesInitRouterPath.SHARE_WECHAT);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SHARE_WHATSAPP, ModulesInitRouterPath.SHARE_WHATSAPP);

        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.SOCIAL, ModulesInitRouterPath.SOCIAL);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PAY_ALI, ModulesInitRouterPath.PAY_ALI);
        MODULES_INIT_ROUTER_PATH_MAPPING.put(Modules.PAY_WECHAT, ModulesInitRouterPath.PAY_WECHAT);
    }

    /**
     * Path strings returned by getCurrentModulesInitRouterPathList. The dedupe in that method
     * compares them with exact string equality.
     */
    public static class ModulesInitRouterPath {
        public static final String ACCOUNT_EMAIL = "/sdk_account_email/init";
        public static final String ACCOUNT_FACEBOOK = "/sdk_account_facebook/init";
        public static final String ACCOUNT_GOOGLE = "/sdk_account_google/init";
        public static final String ACCOUNT_INSTAGRAM = "/sdk_account_instagram/init";
        public static final String ACCOUNT_WECHAT = "/sdk_account_wechat/init";
        public static final String ACCOUNT_QQ = "/sdk_account_qq/init";

        public static final String CORE = "/sdk_core/init";
        public static final String PAY_ALI = "/sdk_pay_ali/init";
        public static final String PAY_WECHAT = "/sdk_pay_wechat/init";

        /**
         * The push paths end with a trailing slash while the others do not, so these strings must
         * be used exactly as written.
         */
        public static final String PUSH_BASE = "/sdk_push_base/init/";//推送模块必须的
        public static final String PUSH_FIREBASE = "/sdk_push_firebase/init/";
        public static final String PUSH_JIGUANG = "/sdk_push_jiguang/init/";

        public static final String REPORT_BASE = "/sdk_report_base/init";//上报模块必须的

        public static final String REPORT_ADJUST = "/sdk_report_adjust/init";
        public static final String REPORT_FACEBOOK = "/sdk_report_facebook/init";
        public static final String REPORT_FIREBASE = "/sdk_report_firebase/init";
        public static final String REPORT_TOUTIAO = "/sdk_report_toutiao/init";
        public static final String SHARE_FACEBOOK = "/sdk_share_facebook/init";
        public static final String SHARE_INSTAGRAM = "/sdk_share_instagram/init";
        public static final String SHARE_TWITTER = "/sdk_share_twitter/init";
        public static final String SHARE_WECHAT = "/sdk_share_wechat/init";
        public static final String SHARE_WHATSAPP = "/sdk_share_whatsapp/init";
        public static final String SOCIAL = "/sdk_social/init";

    }

    /**
     * The names that may appear in SDKConfig.modules. Lookups use String.equals, so a name with
     * different case, such as "AccountEmail", is treated as unknown and skipped.
     */
    public static class Modules {
        public static final String ACCOUNT_EMAIL = "accountEmail";
        public static final String ACCOUNT_FACEBOOK = "accountFacebook";
        public static final String ACCOUNT_GOOGLE = "accountGoogle";
        public static final String ACCOUNT_INSTAGRAM = "accountInstagram";
        public static final String ACCOUNT_WECHAT = "accountWechat";
        public static final String ACCOUNT_QQ = "accountQQ";


        public static final String PAY_ALI = "payAli";
        public static final String PAY_WECHAT = "payWechat";

        public static final String PUSH_FIREBASE = "pushFirebase";
        public static final String PUSH_JIGUANG = "pushJiguang";

        public static final String REPORT_ADJUST = "reportAdjust";
        public static final String REPORT_FACEBOOK = "reportFacebook";
        public static final String REPORT_FIREBASE = "reportFirebase";
        public static final String REPORT_TOUTIAO = "reportToutiao";
        public static final String SHARE_FACEBOOK = "shareFacebook";
        public static final String SHARE_INSTAGRAM = "shareInstagram";
        public static final String SHARE_TWITTER = "shareTwitter";
        public static final String SHARE_WECHAT = "shareWechat";
        public static final String SHARE_WHATSAPP = "shareWhatsapp";
        public static final String SOCIAL = "social";

    }
}

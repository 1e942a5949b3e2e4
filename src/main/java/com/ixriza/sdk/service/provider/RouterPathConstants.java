/*
 * Defines the ARouter route strings shared by the SDK modules: each module gets a prefix constant,
 * and the nested classes join a prefix with a suffix to form full paths. ModulesInit holds the
 * /init routes of module initializers, while the other nested classes hold the routes of services
 * and pages that modules offer each other. Every value is a constant expression built from
 * literals, so the same strings can appear in @Route annotations on implementations and in lookups
 * such as ARouterUtil.navigation(path).
 */
package com.ixriza.sdk.service.provider;

/**
 * Each module has its own route prefix, such as the account base module: /omt_sdk_account_base.
 * Each provided service has a second-level route under it, such as /omt_sdk_account_base/action.
 */
public class RouterPathConstants {

    /**
     * IxriZa SDK的各个模块的前缀
     */
    // 核心功能模块
    public static final String MODULE_PREFIX_CORE = "/omt_sdk_core";

    // 登陆、注册、绑定、更换密码等账号功能模块
    public static final String MODULE_PREFIX_ACCOUNT_BASE = "/omt_sdk_account_base";
    /**
     * Each prefix is one path segment starting with a slash; ARouter takes the first segment of a
     * path as its group, so every route built on the account email prefix falls in group
     * omt_sdk_account_email. A new prefix must stay unique, or two modules would share one group.
     */
    public static final String MODULE_PREFIX_ACCOUNT_EMAIL = "/omt_sdk_account_email";
    public static final String MODULE_PREFIX_ACCOUNT_FACEBOOK = "/omt_sdk_account_facebook";
    public static final String MODULE_PREFIX_ACCOUNT_GOOGLE = "/omt_sdk_account_google";
    public static final String MODULE_PREFIX_ACCOUNT_HUAWEI = "/omt_sdk_account_huawei";
    public static final String MODULE_PREFIX_ACCOUNT_QQ = "/omt_sdk_account_qq";
    public static final String MODULE_PREFIX_ACCOUNT_WECHAT = "/omt_sdk_account_wechat";

    // 充值功能模块
    public static final String MODULE_PREFIX_PAY_BASE = "/omt_sdk_pay_base";
    /**
     * Each pay channel has its own prefix, so Pay.LAZY_INIT_ALI resolves to
     * /omt_sdk_pay_ali/lazy_init and lives in that channel's group.
     */
    public static final String MODULE_PREFIX_PAY_ALI = "/omt_sdk_pay_ali";
    public static final String MODULE_PREFIX_PAY_WECHAT = "/omt_sdk_pay_wechat";
    public static final String MODULE_PREFIX_PAY_H5 = "/omt_sdk_pay_h5";


    // 广告、事件监测上报模块
    public static final String MODULE_PREFIX_REPORT_BASE = "/omt_sdk_report_base";
    /**
     * Each report channel has its own init route in ModulesInit, while the only report service
     * route, Report.ACTION, sits on the base prefix.
     */
    public static final String MODULE_PREFIX_REPORT_ADJUST = "/omt_sdk_report_adjust";
    public static final String MODULE_PREFIX_REPORT_ADREPORT = "/omt_sdk_report_adreport";
    public static final String MODULE_PREFIX_REPORT_CTK = "/omt_sdk_report_ctk";
    public static final String MODULE_PREFIX_REPORT_TOUTIAO = "/omt_sdk_report_toutiao";
    public static final String MODULE_PREFIX_REPORT_FACEBOOK = "/omt_sdk_report_facebook";
    public static final String MODULE_PREFIX_REPORT_FIREBASE = "/omt_sdk_report_firebase";


    // 消息推送模块
    public static final String MODULE_PREFIX_PUSH_BASE = "/omt_sdk_push_base";
    /**
     * Push follows the same split: per-channel init routes, and Push.ACTION resolving to
     * /omt_sdk_push_base/action.
     */
    public static final String MODULE_PREFIX_PUSH_FIREBASE = "/omt_sdk_push_firebase";
    public static final String MODULE_PREFIX_PUSH_JIGUANG = "/omt_sdk_push_jiguang";


    // 分享模块
    public static final String MODULE_PREFIX_SHARE_BASE = "/omt_sdk_share_base";
    /**
     * Share channels have no init route in ModulesInit; each has a lazy_init route in Share
     * instead, WeChat with two.
     */
    public static final String MODULE_PREFIX_SHARE_WECHAT = "/omt_sdk_share_wechat";
    public static final String MODULE_PREFIX_SHARE_FACEBOOK = "/omt_sdk_share_facebook";
    public static final String MODULE_PREFIX_SHARE_TWITTER = "/omt_sdk_share_twitter";
    public static final String MODULE_PREFIX_SHARE_WHATSAPP = "/omt_sdk_share_whatsapp";
    public static final String MODULE_PREFIX_SHARE_INSTAGRAM = "/omt_sdk_share_instagram";
    public static final String MODULE_PREFIX_SHARE_MORE = "/omt_sdk_share_more";


    // 网络请求和数据统计分析模块
    public static final String MODULE_PREFIX_NETWORK_ANALYTICS = "/omt_sdk_network_analytics";


    // 登陆注册和手游Gaming场景端统一的入口Module
    public static final String MODULE_PREFIX_ENTRY = "/omt_sdk_entry";

    // 单独的微信模块
    public static final String MODULE_PREFIX_WECHAT_BASE = "/omt_sdk_wechat_base";


    // 社区相关的Module
    public static final String MODULE_PREFIX_SOCIAL = "/omt_sdk_social";

    /**
     * IM has no init route; its only route is IM.ACTION.
     */
    public static final String MODULE_PREFIX_IM = "/omt_sdk_im";


    /**
     * 初始化module的路由
     */
    public static class ModulesInit {
        public static final String CORE = MODULE_PREFIX_CORE + "/init";
        public static final String ACCOUNT_BASE = MODULE_PREFIX_ACCOUNT_BASE + "/init";
        public static final String ACCOUNT_EMAIL = MODULE_PREFIX_ACCOUNT_EMAIL + "/init";
        public static final String ACCOUNT_FACEBOOK = MODULE_PREFIX_ACCOUNT_FACEBOOK + "/init";
        public static final String ACCOUNT_GOOGLE = MODULE_PREFIX_ACCOUNT_GOOGLE + "/init";
        public static final String ACCOUNT_HUAWEI = MODULE_PREFIX_ACCOUNT_HUAWEI + "/init";
        public static final String ACCOUNT_QQ = MODULE_PREFIX_ACCOUNT_QQ + "/init";
        public static final String ACCOUNT_WECHAT = MODULE_PREFIX_ACCOUNT_WECHAT + "/init";
        public static final String PAY_ALI = MODULE_PREFIX_PAY_ALI + "/init";
        public static final String PAY_WECHAT = MODULE_PREFIX_PAY_WECHAT + "/init";
        public static final String PAY_H5 = MODULE_PREFIX_PAY_H5 + "/init";
        public static final String REPORT_BASE = MODULE_PREFIX_REPORT_BASE + "/init";
        public static final String REPORT_ADJUST = MODULE_PREFIX_REPORT_ADJUST + "/init";
        public static final String REPORT_ADREPORT = MODULE_PREFIX_REPORT_ADREPORT + "/init";
        public static final String REPORT_CTK = MODULE_PREFIX_REPORT_CTK + "/init";
        public static final String REPORT_TOUTIAO = MODULE_PREFIX_REPORT_TOUTIAO + "/init";
        public static final String REPORT_FACEBOOK = MODULE_PREFIX_REPORT_FACEBOOK + "/init";
        public static final String REPORT_FIREBASE = MODULE_PREFIX_REPORT_FIREBASE + "/init";
        public static final String PUSH_BASE = MODULE_PREFIX_PUSH_BASE + "/init";
        public static final String PUSH_FIREBASE = MODULE_PREFIX_PUSH_FIREBASE + "/init";
        public static final String PUSH_JIGUANG = MODULE_PREFIX_PUSH_JIGUANG + "/init";
        public static final String NETWORK_ANALYTICS = MODULE_PREFIX_NETWORK_ANALYTICS + "/init";
        public static final String SOCIAL = MODULE_PREFIX_SOCIAL + "/init";
    }

    /**
     * IxriZa SDK对外提供的服务
     */
    public static class IM {
        /**
         * IM, Entry and Social each append /action to their prefix; Social.ACTION,
         * /omt_sdk_social/action, is the path bound by SocialActionProviderServiceImpl.
         */
        public static final String ACTION = MODULE_PREFIX_IM + "/action";
    }

    public static class Entry {
        public static final String ACTION = MODULE_PREFIX_ENTRY + "/action";
    }

    public static class Social {
        public static final String ACTION = MODULE_PREFIX_SOCIAL + "/action";
    }

    // Pay service
    public static class Pay {
        public static final String LAZY_INIT_ALI = MODULE_PREFIX_PAY_ALI + "/lazy_init";
        public static final String LAZY_INIT_WECHAT = MODULE_PREFIX_PAY_WECHAT + "/lazy_init";
        public static final String LAZY_INIT_H5 = MODULE_PREFIX_PAY_H5 + "/lazy_init";
    }

    // Account service
    public static class Account {
        /**
         * Account routes mix depths: WECHAT_LOGIN_PROVIDER has three segments,
         * /omt_sdk_account_wechat/wechat/login_api, while ACTION has two; ARouter accepts both as
         * long as the first segment names the group.
         */
        public static final String WECHAT_LOGIN_PROVIDER = MODULE_PREFIX_ACCOUNT_WECHAT + "/wechat/login_api";
        public static final String ACTION = MODULE_PREFIX_ACCOUNT_BASE + "/action";
        public static final String EMAIL_DIALOG = MODULE_PREFIX_ACCOUNT_EMAIL + "/email/entry";
        public static final String EMAIL_RESET_PWD = MODULE_PREFIX_ACCOUNT_EMAIL + "/email/reset_pwd";
    }

    // Push service
    public static class Push {

        public static final String ACTION = MODULE_PREFIX_PUSH_BASE + "/action";
    }

    // Report service
    public static class Report {

        public static final String ACTION = MODULE_PREFIX_REPORT_BASE + "/action";
    }

    // Share service
    public static class Share {

        /**
         * Share.ACTION lives on the base prefix, while the provider and lazy init routes live on
         * channel prefixes; the WeChat session and timeline routes add a third level, e.g.
         * /omt_sdk_share_wechat/session/lazy_init.
         */
        public static final String WECHAT_SHARE_PROVIDER = MODULE_PREFIX_SHARE_WECHAT + "/wechat/share_api";
        public static final String LAZY_INIT_WECHAT_SESSION = MODULE_PREFIX_SHARE_WECHAT + "/session/lazy_init";
        public static final String LAZY_INIT_WECHAT_TIMELINE = MODULE_PREFIX_SHARE_WECHAT + "/timeline/lazy_init";
        public static final String LAZY_INIT_FACEBOOK = MODULE_PREFIX_SHARE_FACEBOOK + "/lazy_init";
        public static final String LAZY_INIT_TWITTER = MODULE_PREFIX_SHARE_TWITTER + "/lazy_init";
        public static final String LAZY_INIT_WHATSAPP = MODULE_PREFIX_SHARE_WHATSAPP + "/lazy_init";
        public static final String LAZY_INIT_INSTAGRAM = MODULE_PREFIX_SHARE_INSTAGRAM + "/lazy_init";
        public static final String LAZY_INIT_MORE = MODULE_PREFIX_SHARE_MORE + "/lazy_init";
        public static final String ACTION = MODULE_PREFIX_SHARE_BASE + "/action";
    }


    public static class Wechat {
        /**
         * Uses the separate WeChat base prefix, not the account, pay or share WeChat prefixes, so
         * it resolves to /omt_sdk_wechat_base/wechat/callback_activity.
         */
        public static final String WECHAT_CALLBACK_ACTIVITY = MODULE_PREFIX_WECHAT_BASE + "/wechat/callback_activity";
    }
}

package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.Config;

/**
 * Addresses of the chat HTTP API on {@link Config#APP_SERVER_HOST}. The class is first used after
 * initIM has chosen the host, so the addresses are built from that host.
 */
public class ApiConstants {
    public static final String API_IMAUTH = getBaseUrl() + "app/im/auth";
    public static final String API_GET_TIME = getBaseUrl() + "app/time/get";
    public static final String API_GET_GDPR_USER_LIST = getBaseUrl() + "app/gdpr/getUserList";
    public static final String API_GETROUTES = getBaseUrl() + "app/route/getRoutes";
    public static final String API_BLACKLIST = getBaseUrl() + "app/black/getBlackList";
    public static final String API_BALCKUSER = getBaseUrl() + "app/black/setBlack";
    public static final String API_GETMUTESTATUS = getBaseUrl() + "app/forbid/getMuteStatus";
    public static final String API_GETUSERINFO = getBaseUrl() + "app/user/getUserId";
    public static final String API_REPORT = getBaseUrl() + "app/message/report";
    public static final String API_TRANSLATE = getBaseUrl() + "app/message/translate";
    public static final String API_UPDATE_USER_SETTING = getBaseUrl() + "app/user/updateSetting";

    /**
     * The host with a trailing "/", as Retrofit needs it.
     */
    public static String getBaseUrl() {
        return Config.APP_SERVER_HOST.endsWith("/") ? Config.APP_SERVER_HOST : Config.APP_SERVER_HOST + "/";
    }
}

/*
 * Authenticates the session with the IM server, then opens or switches the chat connection using
 * the returned uid and token. imAuth posts the request and retries through retryImAuth on a
 * transport failure. A server failure or a bad reply instead falls back to credentials that
 * ImAuthCache holds for the same session id and game uid. On success the line is stored in Config,
 * connect decides whether to open, keep or switch the connection, and the cache is refreshed.
 * Every path that reaches the cache fallback is reported to DataReportUtil as a failure, even when
 * cached credentials are found.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;

public class ImAuthApi {

    /**
     * Counts retries after transport failures. It is only ever incremented, so the count carries
     * across every imAuth call made on the same instance.
     */
    private int retryCount;

    /**
     * Resends the same body after a transport failure: with retryCount at 0, 1 and 2 a new post is
     * made, and at 3 the cache is used instead, so one instance sends at most four posts. A server
     * failure during a retry stops retrying at once and goes to the cache. The code and message
     * passed on are those of the latest failure.
     */
    private void retryImAuth(final String data, final ImAuthCache cache, final Context context, final String sessionId, final String gameUid, final Callback callback, final String code, final String message) {
        if (retryCount > 2) {
            //重试次数用完后，采用缓存
            cache(cache, context, sessionId, gameUid, callback, code, message);
            //发埋点-IM鉴权失败
            DataReportUtil.reportUserAuthentication(false, "-1");
        } else {
            retryCount++;

            String content = "retryCount=" + retryCount;

            OKHttpHelper.post(ApiConstants.API_IMAUTH, data, new Callback<HttpResult>() {
                @Override
                public void onFailure(String code, String message) {
                    retryImAuth(data, cache, context, sessionId, gameUid, callback, code, message);
                }

                @Override
                public void onServerFailure(String code, String message) {
                    cache(cache, context, sessionId, gameUid, callback, code, message);
                    //发埋点-IM鉴权失败
                    DataReportUtil.reportUserAuthentication(false, "-1");
                }

                @Override
                public void onSuccess(HttpResult data) {
                    successHandler(data, cache, context, sessionId, gameUid, callback);
                }
            });

        }
    }

    /**
     * Falls back to the credentials last stored for this session id and game uid. On a hit it
     * restores the line, connects and calls onSuccess with an ImAuthResult holding only uid and
     * token. On a miss the caller gets onFailure with the code and message of the failure that led
     * here.
     */
    private void cache(ImAuthCache cache, Context context, String sessionId, String gameUid, Callback callback, String code, String message) {
        //从缓存中获取
        ImAuthCache.ImAuthInfo authInfo = cache.getImAuthInfoWithCache(context.getApplicationContext(), sessionId, gameUid);
        if (authInfo != null) {
            String token = authInfo.getToken();
            String uid = authInfo.getUid();
            String imServer = IMParameter.getInstance().getConnectServerId();
            Config.setLine(authInfo.getLine());
            //连接
            connect(token, uid, imServer);
            //使用缓存的结果回调
            if (callback != null) {
                ImAuthResult result = new ImAuthResult();
                result.setUid(uid);
                result.setToken(token);
                callback.onSuccess(result);
            }
        } else {
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }
    }

    private void successHandler(HttpResult data, ImAuthCache cache, Context context, String sessionId, String gameUid, Callback callback) {
        if (data != null && data.isSuccess()) {
            try {
                String rspData = data.getRspData();
                String rspDataContent = "";
                if (TextUtils.isEmpty(rspData)) {
                    rspDataContent = "";
                } else {
                    rspDataContent = URLDecoder.decode(rspData, "UTF-8");
                }
                if (IMLogUtil.DEBUG) {
                    String content = "OneMTIM鉴权:rspData=" + rspDataContent;
                }
                Gson gson = new Gson();
                ImAuthResult result = gson.fromJson(rspDataContent, ImAuthResult.class);
                if (result != null) {
                    // The line is set in Config before connect runs, the same order the cache
                    // fallback uses.
                    Config.setLine(result.getLine());
                    String token = result.getToken();
                    String uid = result.getUid();
                    String connectServerId = IMParameter.getInstance().getConnectServerId();
                    //连接
                    connect(token, uid, connectServerId);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    //更新缓存
                    cache.putString(context.getApplicationContext(), sessionId, gameUid, uid, token, result.getLine());
                    //发埋点-IM鉴权成功
                    DataReportUtil.reportUserAuthentication(true, uid);
                } else {
                    cache(cache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                    //发埋点-IM鉴权失败
                    DataReportUtil.reportUserAuthentication(false, "-1");
                }

            } catch (Exception e) {
                e.printStackTrace();
                cache(cache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                //发埋点-IM鉴权失败
                DataReportUtil.reportUserAuthentication(false, "-1");
            }
        } else {
            if (data != null) {
                cache(cache, context, sessionId, gameUid, callback, data.getRtnCode(), data.getRtnMsg());
            } else {
                cache(cache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
            }
            //发埋点-IM鉴权失败
            DataReportUtil.reportUserAuthentication(false, "-1");
        }
    }

    /**
     * Picks one of three cases from the uid ChatManager currently holds. No uid means a first or
     * dropped connection, so the detector is started before connecting. The same uid, with no
     * language switch pending and no recycling flag set, leaves the connection as it is. Any other
     * state is handled as an account switch.
     */
    private void connect(String token, String uid, String connectServerId) {
        String oldUid = ChatManager.Instance().getUserId();
        String oldToken = ChatManager.Instance().getToken();

        if (TextUtils.isEmpty(oldUid)) {
            //首次连接或者已断开连接，注册一次connectStatus
            ConnectDector.getInstance().start(System.currentTimeMillis());

            //先重置forbid状态
            ForbidInstance.getInstance().resetForbid();

            ChatManager.Instance().connect(uid, token, connectServerId);
        } else if (TextUtils.equals(uid, oldUid) && IMParameter.getInstance().isSwitchLanguage == false && ChatManager.IS_RECYCLED == false) {
            //避免重复的自动登陆
        } else {
            // On the switch path the flags are cleared and the old connection is closed with
            // disconnect(true). Listeners are told before the switch, and the detector is
            // restarted before connecting as the new user.
            ChatManager.IS_RECYCLED = false;
            ConnectDector.getInstance().setDisConnect(false);
            if (IMParameter.getInstance().isSwitchLanguage) {
                IMParameter.getInstance().isSwitchLanguage = false;
            }
            ChatManager.Instance().disconnect(true);

            SwitchAccountInstance.getInstance().setSwitchAccount(true);
            //切换账号之前通知
            SwitchAccountInstance.getInstance().notifySwitchBefore();
            //切换之后需要重新注册
            ConnectDector.getInstance().start(System.currentTimeMillis());

            //先重置forbid状态
            ForbidInstance.getInstance().resetForbid();

            ChatManager.Instance().connect(uid, token, connectServerId);
        }
    }


    /**
     * The body is built once, from genMap with a null map, and reused for every retry; each
     * callback creates its own ImAuthCache.
     */
    public void imAuth(final Context context, final String sessionId, final String gameUid, final Callback callback) {
        String data = RequestMapFactory.genMap(context, null);

        OKHttpHelper.post(ApiConstants.API_IMAUTH, data, new Callback<HttpResult>() {
            @Override
            public void onFailure(String code, String message) {
                ImAuthCache cache = new ImAuthCache();
                retryImAuth(data, cache, context, sessionId, gameUid, callback, code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                ImAuthCache cache = new ImAuthCache();
                cache(cache, context, sessionId, gameUid, callback, code, message);
                //发埋点-IM鉴权失败
                DataReportUtil.reportUserAuthentication(false, "-1");
            }

            @Override
            public void onSuccess(HttpResult data) {
                ImAuthCache cache = new ImAuthCache();
                successHandler(data, cache, context, sessionId, gameUid, callback);
            }
        });
    }
}

/*
 * Handles the reply to the server-config request for a ServerConfigManager, whose serverConfig
 * field and sharedPref it reads and writes directly. A usable reply replaces
 * configManager.serverConfig and caches the raw JSON under ServerConfigManager.cacheKey. A failed
 * request or an unparseable reply keeps any existing config, or installs a default ServerConfig if
 * there is none, so serverConfig is not left null on those paths. On completion it broadcasts a
 * ServerConfigEvent and applies the logger section of whatever config is current.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class ServerConfigObserver extends SdkHttpResultObserver {

    final ServerConfigManager configManager;

    ServerConfigObserver(ServerConfigManager configManager, boolean isShowLoading) {
        super(isShowLoading);
        this.configManager = configManager;
    }

    @Override
    protected void doOnComplete() {
        super.doOnComplete();

        // The event is posted before the logger settings are applied, and it is posted even when
        // serverConfig is still null.
        EventBus.getDefault().post(new ServerConfigEvent());

        if (configManager.serverConfig != null) {
            configManager.applyLoggerConfig(configManager.serverConfig.getSdkLogger());
        }
    }

    @Override
    protected void onFailed(Throwable e) {
        super.onFailed(e);

        if (configManager.serverConfig == null) {
            configManager.serverConfig = new ServerConfig();
        }
    }

    @Override
    protected void onSuccess(String content) throws Exception {
        try {
            if (TextUtils.isEmpty(content)||"{}".equals(content)){
                return;
            }

            Gson gson=new Gson();
            ServerConfig newConfig= gson.fromJson(content,ServerConfig.class);
            // A reply without a positive update time is ignored, so neither the field nor the
            // cache is overwritten.
            if (newConfig.getUpdateTime()<=0){
                return;
            }
            configManager.serverConfig=newConfig;
            configManager.sharedPref.putString(ServerConfigManager.cacheKey,content);
        }catch (Exception e){
            // Reached on a malformed body, and also when the body is the JSON literal null: Gson
            // then returns null and getUpdateTime throws. The raw body and the stack trace are
            // logged.
            if (configManager.serverConfig == null) {
                configManager.serverConfig = new ServerConfig();
            }
            Map<String, String> params = new HashMap<>();
            params.put("where", "ServerConfigManager|requestServerConfig|onSuccess");
            params.put("what", content);
            params.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("sdkServerConig", params);
        }
    }
}

/*
 * Owns the single cached ServerConfig and its JSON copy in preferences. Construction loads the
 * stored JSON, or starts from an empty ServerConfig when none is stored or it fails to parse.
 * getServerConfig then serves that object, and requestServerConfig sends the stored updateTime
 * through ServerConfigObservableGenerator with a ServerConfigObserver. updateConfig and the two
 * clean methods change only the stored JSON, not the cached object.
 */
package com.ixriza.sdk.core.serverconfig;

import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps the server config as JSON in the "SdkServerConfig" preferences. IxriZaCore's
 * application context must be available at the first getInstance.
 */
public class ServerConfigManager {

    private static String prefsName = "SdkServerConfig";

    static String cacheKey = "ServerConfig";

    /**
     * Field initializers run before the constructor body, so sharedPref is ready when
     * loadServerConfig reads it.
     */
    SharedPrefUtil sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefsName);

    ServerConfig serverConfig;

    private ServerConfigManager() {
        loadServerConfig();
    }

    /**
     * volatile with the double check below lets other threads see a fully built instance without
     * locking on every call.
     */
    private static volatile ServerConfigManager instance = null;
    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads from preferences only when the cached object is null; a newer stored JSON is not
     * picked up otherwise.
     */
    public ServerConfig getServerConfig() {
        if (serverConfig == null) {
            loadServerConfig();
        }
        return serverConfig;
    }

    public String getServerConfigJsonStr() {
        return sharedPref.getString(cacheKey, "");
    }

    public void requestServerConfig() {
        long updateTime = getServerConfig().getUpdateTime();
        IAsyncObservableGenerator<SdkHttpResult> generator =
                new ServerConfigObservableGenerator(this, updateTime);
        IxriZaHttp.execute(generator, new ServerConfigObserver(this, false));
    }

    public void updateConfig(ServerConfig serverConfig) {
        if (serverConfig != null) {
            String json = GsonUtil.toJsonStr(serverConfig);
            sharedPref.putString(cacheKey, json);
        }
    }

    /**
     * Both clean methods write an empty string under the same key, so they have the same effect.
     */
    public void cleanServerConfigJsonStr() {
        sharedPref.putString(cacheKey, "");
    }

    public void cleanServerConfigCache() {
        sharedPref.putString(cacheKey, "");
    }

    private void loadServerConfig() {
        try {
            String json = getServerConfigJsonStr();
            if (StringUtil.isEmpty(json)) {
                serverConfig = new ServerConfig();
            } else {
                Gson gson = new Gson();
                serverConfig = gson.fromJson(json, ServerConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverConfig = new ServerConfig();
            // Clearing the unparsable JSON keeps the next load from hitting the same error.
            sharedPref.putString(cacheKey, "");
            Map<String, String > attrMap  = new HashMap<>();
            attrMap.put("where", "ServerConfigManager|loadServerConfig");
            attrMap.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("sdkServerConig", attrMap);
        }
    }

    /**
     * A null config is ignored, leaving the current logger settings unchanged.
     */
    final void applyLoggerConfig(LoggerConfig config) {
        if (config != null) {
            IxriZaLogger.updateLogConfig(new LogConfig.Builder()
                    .errorEnable(config.isErrorEnable())
                    .infoEnable(config.isInfoEnable())
                    .create());
        }
    }
}

package com.ixriza.sdk.component.logger;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.component.logger.exception.NetworkException;
import com.ixriza.sdk.component.logger.network.BasicLogPusher;
import com.ixriza.sdk.component.logger.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK remote logger. Each log call becomes a JSON entry (app and device info from the
 * SDKInfoProvider, event, params, stack trace) that is stored in the log table through LoggerDao
 * and then sent to the log server with BasicLogPusher. Entries are sent in batches; a batch is
 * deleted once the server took it and stays stored when the push fails.
 * All database and network work runs on one background thread, in call order.
 */
public class IxriZaLogger {

    private static final String TAG = "IxriZaLogger";

    /** A stored row that waits to be sent. */
    private static final int STATE_STORED = 0;
    /** A row whose push is under way. */
    private static final int STATE_SENDING = 1;
    /** Most entries sent in one push. */
    private static final int PUSH_LIMIT = 50;

    /**
     * Set by init. LoggerDao opens the database through it.
     */
    public static Context context;

    private static SDKInfoProvider infoProvider;
    private static volatile LogConfig logConfig = new LogConfig.Builder().create();
    private static volatile String serverUrl;
    /** Used on the worker thread only. */
    private static LoggerDao loggerDao;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IxriZaLogger");
        thread.setDaemon(true);
        return thread;
    });

    public static void init(Application application, SDKInfoProvider provider) {
        context = application;
        infoProvider = provider;
        WORKER.execute(() -> {
            try {
                loggerDao = new LoggerDao();
                // Rows left in SENDING by a process that died during a push are sent again.
                loggerDao.updateState(STATE_SENDING, STATE_STORED);
                pushStored();
            } catch (Exception e) {
                Log.e(TAG, "init failed", e);
            }
        });
    }

    public static void setDebugEnvironment() {
        LogConfig.env = LogConfig.ENV_DEBUG;
    }

    public static void setBetaEnvironment() {
        LogConfig.env = LogConfig.ENV_BETA;
    }

    public static void updateLogConfig(LogConfig config) {
        logConfig = config;
    }

    /**
     * The address the stored logs are POSTed to (the config's log host). Until it is set, or when it
     * is empty, the environment's default (LogConfig).
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void logError(Throwable throwable) {
        logError(throwable, null);
    }

    public static void logError(Throwable throwable, Map<String, ?> params) {
        if (logConfig.errorEnable) {
            record(Priority.ERROR, null, null, throwable, params);
        }
    }

    public static void logError2(Throwable throwable, Map<String, ?> params) {
        logError(throwable, params);
    }

    public static void logFatal(Throwable throwable, Map<String, ?> params, String errorType, String message) {
        if (logConfig.errorEnable) {
            record(Priority.FATAL, errorType, message, throwable, params);
        }
    }

    public static void logInfo(String event, Map<String, ?> params) {
        logInfo(event, params, null);
    }

    public static void logInfo(String event, Map<String, ?> params, Throwable throwable) {
        if (logConfig.infoEnable) {
            record(Priority.INFO, event, null, throwable, params);
        }
    }

    public static void logInfo2(String event, Map<String, ?> params) {
        logInfo(event, params);
    }

    /**
     * Logs the info even while the info switch is off.
     */
    public static void logInfoWithoutSwitch(String event, Map<String, ?> params) {
        record(Priority.INFO, event, null, null, params);
    }

    //-------------------------Private methods-------------------------------------------------------------------------------------------

    private static void record(final Priority priority, final String event, final String message,
                               final Throwable throwable, Map<String, ?> params) {
        if (context == null) {
            Log.w(TAG, "not initialised, " + priority + " log dropped: " + event, throwable);
            return;
        }
        // The caller may change its map after this call, so the worker gets a copy.
        final Map<String, Object> paramsCopy = params == null ? null : new HashMap<String, Object>(params);
        WORKER.execute(() -> {
            try {
                String content = buildContent(priority, event, message, throwable, paramsCopy);
                loggerDao.insert(content, STATE_STORED, priority);
                pushStored();
            } catch (Exception e) {
                Log.e(TAG, "log not stored", e);
            }
        });
    }

    private static String buildContent(Priority priority, String event, String message,
                                       Throwable throwable, Map<String, Object> params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("priority", priority.name());
        json.put("env", LogConfig.env);
        json.put("appId", infoProvider.appId());
        json.put("adId", infoProvider.adId());
        json.put("deviceId", infoProvider.ltDeviceId());
        json.put("channel", infoProvider.appInfoChannel());
        json.put("lang", infoProvider.appLang());
        json.put("sdkVersion", infoProvider.sdkVersion());
        json.put("os", "android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        // put drops a key whose value is null.
        json.put("event", event);
        json.put("message", message);
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
        if (throwable != null) {
            // Log.getStackTraceString would hide UnknownHostException, so the trace is written here.
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            json.put("stackTrace", trace.toString());
        }
        return json.toString();
    }

    /**
     * Runs on the worker. Sends the stored rows batch by batch until none are left or a push fails.
     */
    private static void pushStored() throws JSONException {
        String url = Utils.isTrimEmpty(serverUrl) ? LogConfig.defaultServerUrl() : serverUrl;
        Map<String, String> header = new HashMap<>();
        header.put("appid", infoProvider.appId());
        List<LogEntity> batch = loggerDao.queryHead(STATE_STORED, null, PUSH_LIMIT);
        while (!batch.isEmpty()) {
            // Marked first, so the next query cannot return this batch again.
            loggerDao.updateDBFromLogEntity(batch, STATE_SENDING);
            JSONArray logs = new JSONArray();
            for (LogEntity entity : batch) {
                JSONObject log = new JSONObject(entity.getContent());
                log.put("createTime", entity.getCreateTime());
                logs.put(log);
            }
            try {
                BasicLogPusher.getLogPusher().push(url, logs.toString(), header);
            } catch (NetworkException e) {
                loggerDao.updateDBFromLogEntity(batch, STATE_STORED);
                Log.w(TAG, "push failed, " + batch.size() + " logs kept", e);
                return;
            }
            loggerDao.removeFromLogEntity(batch);
            batch = loggerDao.queryHead(STATE_STORED, null, PUSH_LIMIT);
        }
    }
}

/*
 * Holds process-wide chat settings as static fields: server hosts and ports, media save
 * directories, message limits and conversation-type lists. Each set*HttpEnvironment method first
 * writes the fixed hosts of one environment, then calls applyHostSetting, so matching entries from
 * the SDK configuration win whichever environment is chosen. A single selected line number is kept
 * in lines, and getLine and getLines seed it with 0 when nothing was set. Config itself has no
 * instance state; getInstance returns a lazily held singleton.
 */
package com.ixriza.im.chat;

import android.net.Uri;
import android.os.Environment;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {
    public static final String IM_VERSAION_DATE = "V1.6_2020_03_31_1";
    /**
     * Arrays.asList gives fixed-size lists: types holds both single and group conversations, while
     * Group and SINGLE each hold one type.
     */
    public static final List<Conversation.ConversationType> types = Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group);
    public static final List<Conversation.ConversationType> Group = Arrays.asList(Conversation.ConversationType.Group);
    public static final List<Conversation.ConversationType> SINGLE = Arrays.asList(Conversation.ConversationType.Single);
    /**
     * These are mutable defaults: the set*HttpEnvironment methods and applyHostSetting overwrite
     * the hosts and, for the chat server, the port.
     */
    public static String IM_SERVER_HOST = "chat-server.example";
    public static int IM_SERVER_PORT = 80;
    public static String APP_SERVER_HOST = "https://chat-server.example/";

    /**
     * Read by setReviewHttpEnvironment. applyHostSetting also overwrites it with the "imApp" URL,
     * so a later review switch keeps that URL.
     */
    public static String APP_SERVER_REVIEW_HOST = "https://chat-server-review.example/";
    public static int APP_SERVER_PORT = 8888;

    /**
     * Each directory is built once, when the class loads, from the external storage root at that
     * moment.
     */
    public static String VIDEO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/video";
    public static String AUDIO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/audio";
    public static String PHOTO_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/photo";
    public static String FILE_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/OneMTIM/file";

    /**
     * 60 * 1000 = 60000 milliseconds, one minute.
     */
    public static final long TIMETEXTVIEW_SHOW = 60 * 1000;
    /**
     * Compared with IMParameter.getUserSwitch when a chat page opens: 0 and 1 each block the page
     * with a different tooltip.
     */
    public static final long USER_SWITCH_0 = 0;
    public static final long USER_SWITCH_1 = 1;
    public static final int MAX_OLD_MESSAGES_COUNT = 1000;
    public static final int MAX_OLD_MESSAGES_DAYS = 90;
    public static final int GROUP_MESSAGE_FALUT_SIZE = 20;
    public static final long SEND_TEXT_MESSAGE_MAX_LONGTH = 800;
    public static long DOUBLECLICK_INTERVAL = 2000;

    /**
     * Holds at most one value once setLine has run; the getters add 0 when the list is empty.
     */
    public static List<Integer> lines = new ArrayList<>();
    public static int getLine(){
        if(lines.isEmpty()){
            lines.add(0);
        }
        return lines.get(0);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes also change what getLine returns.
     */
    public static List<Integer> getLines(){
        if(lines.isEmpty()){
            lines.add(0);
        }
        return lines;
    }


    /**
     * Clearing first keeps the list at exactly one entry.
     */
    public static void setLine(int chosenLine) {
        lines.clear();
        lines.add(chosenLine);
    }

    /**
     * The instance is created on the first call, when the holder class loads.
     */
    public static Config getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置审核环境域名.
     */
    public static void setReviewHttpEnvironment() {
        IM_SERVER_HOST = "chat-server-review.example";
        APP_SERVER_HOST = APP_SERVER_REVIEW_HOST;
        applyHostSetting();
    }

    /**
     * 设置Beta环境域名.
     */
    public static void setBetaHttpEnvironment() {
        IM_SERVER_HOST = "chat-server-beta.example";
        APP_SERVER_HOST = "https://chat-server-beta.example/";
        applyHostSetting();
    }

    /**
     * 设置Debug环境域名.
     */
    public static void setDebugHttpEnvironment() {
        IM_SERVER_HOST = "chat-server-debug.example";
        APP_SERVER_HOST = "https://chat-server-debug.example/";
        applyHostSetting();
    }

    /**
     * 设置Dev环境域名.
     */
    public static void setDevHttpEnvironment() {
        IM_SERVER_HOST = "chat-server-dev.example";
        APP_SERVER_HOST = "https://chat-server-dev.example/";
        applyHostSetting();
    }

    /**
     * 设置线上环境域名.
     */
    public static void setReleaseHttpEnvironment() {
        IM_SERVER_HOST = "chat-server.example";
        APP_SERVER_HOST = "https://chat-server.example/";
        applyHostSetting();
    }

    /**
     * The hosts above are placeholders: where the SDK config asset's urlHosts name "imApp" (the chat
     * HTTP API) and "imServer" (the chat server), those URLs are used instead.
     */
    private static void applyHostSetting() {
        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        if (sdkConfig == null || sdkConfig.urlHosts == null) {
            return;
        }
        // Entries are applied in list order, so a later duplicate name overrides an earlier one.
        for (SDKConfig.UrlHostConfig host : sdkConfig.urlHosts) {
            if ("imApp".equals(host.name)) {
                APP_SERVER_HOST = host.url;
                APP_SERVER_REVIEW_HOST = host.url;
            } else if ("imServer".equals(host.name)) {
                // Only the host and port are taken from the chat server URL. A URL without a port
                // gives -1, so the current port stays (for example 80); a URL with port 9000 sets
                // IM_SERVER_PORT to 9000.
                Uri uri = Uri.parse(host.url);
                IM_SERVER_HOST = uri.getHost();
                if (uri.getPort() != -1) {
                    IM_SERVER_PORT = uri.getPort();
                }
            }
        }
    }

    private static final class SingletonHolder {
        private static final Config INSTANCE = new Config();
    }

    private Config() {
    }
}

/*
 * Helpers for classifying push actions and probing the device. Action checks are exact,
 * case-sensitive string matches: one IM action and a fixed list of social actions that
 * PushDispatcher posts to the event bus. Device checks read Build.BRAND or a system property
 * obtained by running the getprop command.
 */
package com.ixriza.sdk.push.base;

import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PushUtil {

    private static String ACTION_GAME_INFO_CENTER = "GameInfoCenter";
    private static String ACTION_GAME_EVENT_CENTER = "GameEventCenter";
    private static String ACTION_GAME_MALL = "GameMall";
    private static String ACTION_GAME_MAIL_LIST = "GameMailList";
    private static String ACTION_SUPPORT_POST_DETAIL = "SupportPostDetail";
    private static String ACTION_QUESTION_ISSUE_DETAIL = "QuestionIssueDetail";
    private static String ACTION_QUESTION_PENDING_DETAIL = "QuestionPendingDetail";
    private static String ACTION_IM = "IM";

    private static String[] SOCIAL_ACTIONS = {ACTION_GAME_INFO_CENTER, ACTION_GAME_EVENT_CENTER,
            ACTION_GAME_MALL, ACTION_GAME_MAIL_LIST, ACTION_SUPPORT_POST_DETAIL,
            ACTION_QUESTION_ISSUE_DETAIL, ACTION_QUESTION_PENDING_DETAIL};

    static boolean isIMAction(String action) {
        return ACTION_IM.equals(action);
    }

    /**
     * Linear scan of SOCIAL_ACTIONS; a null action matches nothing because equals is called on the
     * list entries.
     */
    static boolean isSocialAction(String action) {
        for (String socialAction : SOCIAL_ACTIONS) {
            if (socialAction.equals(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison of the brand string.
     */
    public static boolean isLeEco() {
        return TextUtils.equals(Build.BRAND, "LeEco");
    }

    /**
     * An unknown property gives an empty line or null, and both count as false.
     */
    public static boolean isHuaWeiEmui() {
        String hwEmuiApi = getSystemProperty("ro.build.hw_emui_api_level");
        return (!TextUtils.isEmpty(hwEmuiApi));
    }

    /**
     * Returns only the first line of getprop's output, or null on any failure; the finally block
     * closes the reader again and destroys the process.
     */
    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            return line;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}

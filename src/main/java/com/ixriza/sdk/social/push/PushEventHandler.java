package com.ixriza.sdk.social.push;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;

/**
 * Opens what a tapped social push names (the push module's social actions), over the game's
 * screen: a social page, or a game screen through the game's GameActionCallback. The push's data
 * is a JSON object; the support actions read the FAQ code ("faqCode") or the issue category
 * ("category") from it. Unknown actions are ignored.
 */
public class PushEventHandler {

    public static void handle(String action, String data) {
        Activity activity = IxriZaCore.getGameActivity();
        switch (action) {
            case "GameInfoCenter":
                GameSupportManager.getInstance().showEventNoticeH5Page(activity);
                break;
            case "GameEventCenter":
                gameAction(GameSupportAction.OpenEventCenter);
                break;
            case "GameMall":
                gameAction(GameSupportAction.OpenGameMall);
                break;
            case "GameMailList":
                CommunityManager.getInstance().showCommunityH5Page(activity);
                break;
            case "SupportPostDetail":
                FAQManager.getInstance().showSingleFAQWithCode(activity, field(data, "faqCode"), "push");
                break;
            case "QuestionIssueDetail":
            case "QuestionPendingDetail":
                FAQManager.getInstance().showMyIssues(activity, field(data, "category"));
                break;
            default:
                break;
        }
    }

    private static void gameAction(GameSupportAction action) {
        GameActionCallback callback = GameCallbackManager.getInstance().getGameActionCallBack();
        if (callback != null) {
            callback.action(action);
        }
    }

    /**
     * Null when the data is not a JSON object or lacks the field.
     */
    private static String field(String data, String name) {
        JsonObject json = GsonUtil.parseToJsonObject(data);
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

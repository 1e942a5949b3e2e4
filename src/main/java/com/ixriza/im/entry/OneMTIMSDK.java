package com.ixriza.im.entry;

import android.app.Application;
import android.text.TextUtils;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectProxy;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;

import org.json.JSONObject;

/**
 * The chat SDK as the game sees it: start and stop chat, hand over pushes, and set how the chat
 * pages look.
 */
public class OneMTIMSDK {
    private static final ConnectProxy CONNECT_PROXY = new ConnectProxy();

    /**
     * Starts chat for the player the SDK knows and logs in to the chat server.
     */
    public static void initIM(Application application, IIMInitCallback initCallback, IMCallback imCallback) {
        CONNECT_PROXY.initIM(application, initCallback, imCallback);
    }

    public static void disconnectIM(boolean isTokenFailed) {
        CONNECT_PROXY.disconnectIM(isTokenFailed);
    }

    /**
     * Queues a push that opens chat; it is handled at once when a chat user is logged in, otherwise
     * on the next connect.
     */
    public static void push(String extra) {
        PushImManager.getInstance().addPushContent(extra);
        if (UIKit.isInit && !TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
            PushImManager.getInstance().handlePushContent();
        }
    }

    /**
     * The game's answer to {@link IMCallback#onParseMsgContent(JSONObject)}.
     */
    public static void parseMsgContentCallBack(String messageUid, long messageSeq, String content) {
        CallGameProxy.getInstance().parseMsgContentCallBack(messageUid, messageSeq, content);
    }

    public static void setShowBlackSwitch(boolean isShow) {
        SwitchManager.getInstance().setBlackSwitch(isShow);
    }

    public static void setBlurRadius(float radius) {
        IMParameter.getInstance().setBlurRadius((int) radius);
    }

    /**
     * @param alpha 0 (clear) to 1 (opaque) background of the chat pages
     */
    public static void setAlpha(float alpha) {
        IMParameter.getInstance().setAlpha(Math.round(alpha * 255));
    }

    public static void setShowExpandSwitch(boolean isShow) {
        IMParameter.getInstance().setShowExpandSwitch(isShow);
    }

    public interface IIMInitCallback {
        void onComplete();

        void onFailure(String code, String msg);
    }

    public interface IIMCallback {
        void onSuccess();

        void onFailure(String code, String msg);
    }

    /**
     * What chat tells the game.
     */
    public interface IMCallback {
        void onLatestMessage(JSONObject result);

        void onMessageItemClick(JSONObject result);

        void onParseMsgContent(JSONObject result);

        void onPortraitClick(JSONObject result);

        void onUnreadMessageCount(JSONObject result);

        void onUIChanged(boolean isShow);
    }
}

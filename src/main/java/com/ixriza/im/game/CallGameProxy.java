/*
 * Relays IM events to the game through one registered IMCallback and relays the game's parsed-text
 * replies back to the IM side. Each outgoing method wraps its arguments in a JSONObject before
 * handing it to the callback. Nothing is forwarded until setCallback has supplied a non-null
 * callback; earlier events are dropped. A text sent out by parseMsgContent comes back through
 * parseMsgContentCallBack, which passes it to every listener added with
 * addCallGameJavaBackListener. Portrait clicks and message-item selection also close the IM
 * fragments on the game activity.
 */
package com.ixriza.im.game;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallGameProxy {
    /**
     * Starts as null, and every forwarding method checks it, so events raised before setCallback
     * are lost rather than queued.
     */
    private OneMTIMSDK.IMCallback callback;
    /**
     * A plain ArrayList with no synchronization; add refuses a listener that is already present,
     * so each listener is called at most once per reply.
     */
    private List<CallGameJavaBackListener> mCallGameJavaBackListeners = new ArrayList<>();

    private CallGameProxy() {
    }

    public static CallGameProxy getInstance() {
        // The holder class is loaded only on first access, so the instance is created lazily
        // without explicit locking.
        return SingletonHolder.INSTANCE;
    }

    public void addCallGameJavaBackListener(CallGameJavaBackListener listener) {
        if (!mCallGameJavaBackListeners.contains(listener)) {
            mCallGameJavaBackListeners.add(listener);
        }
    }

    public void onLatestMessage(JSONObject data) {
        if (callback != null) {
            callback.onLatestMessage(data);
        }
    }

    /**
     * An empty gameUid skips the callback, but the IM fragments are still hidden. The hide step is
     * posted to the main handler so it runs there whatever thread calls this method.
     */
    public void onPortraitClick(String serverId, String gameUid) {
        try {
            if (!TextUtils.isEmpty(gameUid) && callback != null) { // 无效的gameUid不回调
                JSONObject data = new JSONObject();
                data.put("serverId", serverId);
                data.put("gameUid", gameUid);
                callback.onPortraitClick(data);
            }
            ChatManager.Instance().getMainHandler().post(() -> {
                try {
                    IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                } catch (Throwable e1) {
                    LogUtil.d(Log.getStackTraceString(e1));
                }
            });
        } catch (Throwable e) {
            LogUtil.d(Log.getStackTraceString(e));
        }
    }

    public void onUIChanged(boolean isShow) {
        if (callback != null) {
            callback.onUIChanged(isShow);
        }
    }

    /**
     * If put fails, the error is logged and the callback still receives the object, which then has
     * no count.
     */
    public void onUnreadMessageCount(int count) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("count", count);
            } catch (JSONException e) {
                LogUtil.d(Log.getStackTraceString(e));
            }
            callback.onUnreadMessageCount(data);
        }
    }

    public void parseMsgContent(String messageUid, Long messageSeq, String content) {
        try {
            JSONObject data = new JSONObject();
            // The uid and sequence are joined with an underscore, for example "abc" and 12 give
            // "abc_12"; a null sequence gives "abc_null".
            data.put("messageUid", messageUid + "_" + messageSeq);
            data.put("content", content);
            if (callback != null) {
                callback.onParseMsgContent(data);
            }
        } catch (Throwable e) {
            LogUtil.d(Log.getStackTraceString(e));
        }

    }

    /**
     * Passes the game's reply to each registered listener in the order they were added.
     */
    public void parseMsgContentCallBack(String messageUid, Long messageSeq, String text) {
        for (CallGameJavaBackListener listener : mCallGameJavaBackListeners) {
            listener.parseMsgContentCallBack(messageUid, messageSeq, text);
        }
    }

    public void removeCallGameJavaBackListener(CallGameJavaBackListener listener) {
        if (mCallGameJavaBackListeners.contains(listener)) {
            mCallGameJavaBackListeners.remove(listener);
        }
    }

    public void selectMessageItem(String content) {
        try {
            JSONObject data = new JSONObject();
            data.put("content", content);
            if (callback != null) {
                callback.onMessageItemClick(data);
            }
            // Unlike onPortraitClick, the hide runs on the calling thread, and it runs even when
            // no callback is set.
            IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable e) {
            LogUtil.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Replaces any earlier callback; passing null turns off all forwarding to the game.
     */
    public void setCallback(OneMTIMSDK.IMCallback callback) {
        this.callback = callback;
    }

    public interface CallGameJavaBackListener {
        /**
         * 获取原文回调
         */
        void parseMsgContentCallBack(String messageUid, Long messageSeq, String text);
    }

    private static final class SingletonHolder {
        private static final CallGameProxy INSTANCE = new CallGameProxy();
    }
}

package com.ixriza.sdk.social.message;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.http.SocialApi;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Polls the unread message counts (community, FAQ support replies, event notices) for the
 * listeners the game set, at the server config's interval (msgCountPollInterval, seconds). Setting
 * a listener polls at once; each answer reaches its listener on the main thread. A failed poll
 * tells the listener nothing.
 */
public class UnreadMessageManager {

    private static class InstanceHolder {
        private static final UnreadMessageManager instance = new UnreadMessageManager();
    }

    public static UnreadMessageManager getInstance() {
        return InstanceHolder.instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnCommunityUnreadMessageCountListener communityListener;
    private volatile OnFAQUnreadMessageCountListener faqListener;
    private volatile OnEventNoticeUnreadMessageCountListener eventNoticeListener;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (communityListener == null && faqListener == null && eventNoticeListener == null) {
                return;
            }
            pollOnce();
            long intervalMillis = ServerConfigManager.getInstance().getServerConfig().getMsgCountPollInterval() * 1000L;
            mainHandler.postDelayed(this, intervalMillis);
        }
    };

    private UnreadMessageManager() {
    }

    public void setOnCommunityUnreadMessageCountListener(OnCommunityUnreadMessageCountListener listener) {
        communityListener = listener;
        restartPolling();
    }

    public void setOnFAQUnreadMessageCountListener(OnFAQUnreadMessageCountListener listener) {
        faqListener = listener;
        restartPolling();
    }

    public void setOnEventNoticeUnreadMessageCountListener(OnEventNoticeUnreadMessageCountListener listener) {
        eventNoticeListener = listener;
        restartPolling();
    }

    private void restartPolling() {
        mainHandler.removeCallbacks(poll);
        mainHandler.post(poll);
    }

    private void pollOnce() {
        if (communityListener != null) {
            Map<String, Object> params = SocialApi.playerParams();
            params.put("communityUserId", CommunityManager.getInstance().getCommunityUserId());
            request(SdkHttpUrlManager.COMMUNITY, params, new CountReceiver() {
                @Override
                public void onCount(int count) {
                    OnCommunityUnreadMessageCountListener listener = communityListener;
                    if (listener != null) {
                        listener.onUnreadMessageCountReceived(count);
                    }
                }
            });
        }
        if (faqListener != null) {
            request(SdkHttpUrlManager.FAQ, SocialApi.playerParams(), new CountReceiver() {
                @Override
                public void onCount(int count) {
                    OnFAQUnreadMessageCountListener listener = faqListener;
                    if (listener != null) {
                        listener.onUnreadMessageCountReceived(count);
                    }
                }
            });
        }
        if (eventNoticeListener != null) {
            Map<String, Object> params = SocialApi.playerParams();
            params.put("lang", IxriZaCore.getGameLanguageStr());
            request(SdkHttpUrlManager.GAME_SUPPORT, params, new CountReceiver() {
                @Override
                public void onCount(int count) {
                    OnEventNoticeUnreadMessageCountListener listener = eventNoticeListener;
                    if (listener != null) {
                        listener.onUnreadMessageCountReceived(count);
                    }
                }
            });
        }
    }

    private interface CountReceiver {
        void onCount(int count);
    }

    private void request(final String host, final Map<String, Object> params, final CountReceiver receiver) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                switch (host) {
                    case SdkHttpUrlManager.COMMUNITY:
                        return SocialApi.on(host).getCommunityUnreadMessageCount(SdkRequestBodyFactory.createRequestBody(params));
                    case SdkHttpUrlManager.FAQ:
                        return SocialApi.on(host).getFAQUnreadMessageCount(SdkRequestBodyFactory.createRequestBody(params));
                    default:
                        return SocialApi.on(host).getEventNoticeUnreadMessageCount(SdkRequestBodyFactory.createRequestBody(params));
                }
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                JsonObject json = GsonUtil.parseToJsonObject(data);
                JsonElement count = json == null ? null : json.get("count");
                if (count != null) {
                    receiver.onCount(count.getAsInt());
                }
            }
        });
    }
}

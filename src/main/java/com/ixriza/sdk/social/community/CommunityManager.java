package com.ixriza.sdk.social.community;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.http.SocialApi;
import com.ixriza.sdk.social.util.H5UrlBuilder;
import com.ixriza.sdk.social.util.LinkOpener;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.Observable;

/**
 * The game community: its H5 page and the player's community account, which the community server
 * gives for the game's player.
 */
public class CommunityManager {

    private static class InstanceHolder {
        private static final CommunityManager instance = new CommunityManager();
    }

    public static CommunityManager getInstance() {
        return InstanceHolder.instance;
    }

    private volatile long communityUserId;

    private CommunityManager() {
    }

    /**
     * The community page with the server config's H5 version, as preloaded; "" without a config.
     */
    public String getCommunityH5PreloadUrl() {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        return H5UrlBuilder.withVersion(config.getCommunityH5Url(), config.getCommunityH5Version());
    }

    /**
     * Opens the community in the SDK's page screen, or in a browser when the server config turns
     * the built-in page off.
     */
    public void showCommunityH5Page(Activity activity) {
        String url = getCommunityH5PreloadUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("CommunityManager: no community page in the server config");
            return;
        }
        String page = H5UrlBuilder.page(url, "communityUserId", String.valueOf(communityUserId));
        if (!ServerConfigManager.getInstance().getServerConfig().isOpenSocialH5()) {
            LinkOpener.openInBrowser(page);
            return;
        }
        SocialWebViewActivity.start(activity, page);
    }

    /**
     * Tells the community server who plays, in the order the game passes them through
     * OneMTSDK.updateGamePlayer (name, id, server, avatar, extension); the answer is the player's
     * community user id.
     */
    public void updateGamePlayer(String playerName, String playerId, String serverId, String avatar, String extension) {
        final Map<String, Object> params = SocialApi.playerParams();
        params.put("playerName", playerName);
        params.put("playerId", playerId);
        params.put("serverId", serverId);
        params.put("avatar", avatar);
        params.put("extension", extension);
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return SocialApi.on(SdkHttpUrlManager.COMMUNITY)
                        .updateGamePlayer(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                JsonObject json = GsonUtil.parseToJsonObject(data);
                JsonElement id = json == null ? null : json.get("communityUserId");
                if (id != null) {
                    communityUserId = id.getAsLong();
                }
            }
        });
    }

    /**
     * 0 until the community server has answered updateGamePlayer.
     */
    public long getCommunityUserId() {
        return communityUserId;
    }
}

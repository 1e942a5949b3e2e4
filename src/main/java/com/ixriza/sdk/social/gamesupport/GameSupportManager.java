package com.ixriza.sdk.social.gamesupport;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.util.H5UrlBuilder;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

/**
 * Game support pages under the server config's game support domain (event notices,
 * questionnaires), the lottery page and any page the game names.
 */
public class GameSupportManager {

    private static class InstanceHolder {
        private static final GameSupportManager instance = new GameSupportManager();
    }

    public static GameSupportManager getInstance() {
        return InstanceHolder.instance;
    }

    private GameSupportManager() {
    }

    /**
     * The event notice page with the server config's H5 version, as preloaded; "" without a
     * config.
     */
    public String getEventNoticeH5Url() {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        String domain = config.getGameSupportDomain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        return H5UrlBuilder.withVersion(domain + "eventNotice/", config.getEventH5Version());
    }

    public void showEventNoticeH5Page(Activity activity) {
        String url = getEventNoticeH5Url();
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("GameSupportManager: no game support domain in the server config");
            return;
        }
        SocialWebViewActivity.start(activity, H5UrlBuilder.page(url));
    }

    /**
     * Opens the address as it is, over the game's screen.
     */
    public void showH5Page(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SocialWebViewActivity.start(IxriZaCore.getGameActivity(), url);
    }

    /**
     * The questionnaire of that id on the game support domain. The game may pass the
     * questionnaire's full address instead (it sends its "url"), which is opened as it is.
     */
    public void showQuestionnaireView(Activity activity, String questionnaireId) {
        if (TextUtils.isEmpty(questionnaireId)) {
            return;
        }
        String lower = questionnaireId.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            SocialWebViewActivity.start(activity, questionnaireId);
            return;
        }
        String domain = ServerConfigManager.getInstance().getServerConfig().getGameSupportDomain();
        if (TextUtils.isEmpty(domain)) {
            LogUtil.d("GameSupportManager: no game support domain in the server config");
            return;
        }
        SocialWebViewActivity.start(activity,
                H5UrlBuilder.page(domain + "questionnaire/", "questionnaireId", questionnaireId));
    }

    /**
     * The lottery page for a prize pool; the version is left out when null.
     */
    public static void showLottery(Activity activity, String server, String role, String poolID, String version) {
        String url = ServerConfigManager.getInstance().getServerConfig().getLotteryUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("GameSupportManager: no lottery page in the server config");
            return;
        }
        SocialWebViewActivity.start(activity, H5UrlBuilder.page(url,
                "server", server, "role", role, "poolId", poolID, "version", version));
    }
}

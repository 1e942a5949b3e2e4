package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import io.reactivex.Observable;

/**
 * The FAQ and support pages (one H5 app, its "page" field names the screen) and the "aid" switch,
 * which the FAQ server decides for the logged-in player.
 */
public class FAQManager {

    private static class InstanceHolder {
        private static final FAQManager instance = new FAQManager();
    }

    public static FAQManager getInstance() {
        return InstanceHolder.instance;
    }

    private volatile boolean showAid;

    private FAQManager() {
    }

    /**
     * The support page with the server config's H5 version, as preloaded; "" without a config.
     */
    public String getFAQH5PreloadUrl() {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        return H5UrlBuilder.withVersion(config.getSupportH5Url(), config.getSupportH5Version());
    }

    public void showFAQH5Page(Activity activity) {
        show(activity, "page", "faq");
    }

    public void showSingleFAQWithCode(Activity activity, String code, String source) {
        show(activity, "page", "faqDetail", "faqCode", code, "source", source);
    }

    public void showFAQSectionWithCode(Activity activity, String sectionCode, String source) {
        show(activity, "page", "faqSection", "sectionCode", sectionCode, "source", source);
    }

    public void showMyIssues(Activity activity, String category) {
        show(activity, "page", "myIssues", "category", category);
    }

    public void showFeedbackFlow(Activity activity, String source) {
        show(activity, "page", "feedback", "source", source);
    }

    private void show(Activity activity, String... keyValues) {
        String url = getFAQH5PreloadUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("FAQManager: no support page in the server config");
            return;
        }
        SocialWebViewActivity.start(activity, H5UrlBuilder.page(url, keyValues));
    }

    /**
     * Asks the FAQ server whether the player gets the "aid" entry; the answer is kept for
     * {@link #IsShowAid()}. A failed request leaves the last answer.
     */
    public void requestIsShowAidConfig() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return SocialApi.on(SdkHttpUrlManager.FAQ)
                        .isShowAid(SdkRequestBodyFactory.createRequestBody(SocialApi.playerParams()));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                JsonObject json = GsonUtil.parseToJsonObject(data);
                JsonElement isShowAid = json == null ? null : json.get("isShowAid");
                if (isShowAid != null) {
                    showAid = isShowAid.getAsBoolean();
                }
            }
        });
    }

    public boolean IsShowAid() {
        return showAid;
    }
}

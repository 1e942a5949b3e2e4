/*
 * Initializes the social module as an ARouter init service: initModule registers it on the default
 * EventBus, and later events drive the work. A server config event sets up the SonicEngine H5
 * preloader and queues preloads of the community, FAQ and event notice pages; a login event fires
 * the FAQ aid config request; a push event is handed to PushEventHandler. All handlers run on the
 * main thread.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicConfig;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.service.provider.RouterPathConstants;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;
import com.ixriza.sdk.social.push.PushEventHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Social 初始化入口
 */
@Route(path = RouterPathConstants.ModulesInit.SOCIAL)
public class SocialModuleService implements IModuleService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity parentActivity, SDKConfig sdkConfig) {
        // EventBus throws if the same subscriber registers twice, so this check lets initModule
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on every ServerConfigEvent, building a new executor and calling SonicEngine.init each
     * time; the config is read from ServerConfigManager, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerConfigEvent event) {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        // 5 core and 5 max threads with an unbounded queue, so the pool never grows past 5 and
        // extra preloads wait in the queue.
        ThreadPoolExecutor executor =
                (ThreadPoolExecutor) ThreadPool.newCustomExecutor(5, 5, 10L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), "IxrizaPreload", null);
        // Lets even core threads exit after 10 idle seconds, so the pool drops to zero threads
        // between bursts of preloads.
        executor.allowCoreThreadTimeOut(true);
        // Preload defaults to on when no config is loaded; with a config, the server's isPreloadH5
        // flag decides.
        SonicEngine.init(IxriZaCore.getApplicationContext(),
                SonicConfig.SonicConfigBuilder.newBuilder()
                        .setExecutor(executor)
                        .enablePreload(config == null || config.isPreloadH5())
                        .setEventProvider(new EventReportProvider() {
                            @Override
                            public void report(String where, String what, String exception) {
                                // Each preload failure is logged as event h5PreloadFailed with
                                // keys where, what and exception.
                                Map<String, String> params = new HashMap<>(3);
                                params.put("where", where);
                                params.put("what", what);
                                params.put("exception", exception);
                                IxriZaLogger.logInfo("h5PreloadFailed", params);
                            }
                        })
                        .build());
        // The three preloads need H5 versions from the config, so with a null config the engine is
        // set up but nothing is queued here.
        if (config != null) {
            // community preload
            SonicEngine.getInstance().preload(CommunityManager.getInstance().getCommunityH5PreloadUrl(),
                    IxriZaCore.getGameAppId(), config.getCommunityH5Version());
            // support preload
            SonicEngine.getInstance().preload(FAQManager.getInstance().getFAQH5PreloadUrl(),
                    IxriZaCore.getGameAppId(), config.getSupportH5Version());
            // event preload
            SonicEngine.getInstance().preload(GameSupportManager.getInstance().getEventNoticeH5Url(),
                    IxriZaCore.getGameAppId(), config.getEventH5Version());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent event) {

        FAQManager.getInstance().requestIsShowAidConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushHandleEvent event) {
        // Ignores null events and empty actions; the data is passed on as is.
        if (event == null || TextUtils.isEmpty(event.getAction())) {
            return;
        }
        PushEventHandler.handle(event.getAction(), event.getData());
    }
}

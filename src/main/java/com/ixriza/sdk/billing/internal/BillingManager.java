/*
 * Coordinates in-app billing through a lazily created singleton. init loads each registered
 * billing flow class by reflection and wraps the caller's purchase callback once per flow. It also
 * keeps the activity through a weak reference and hooks into activity lifecycle callbacks. Later
 * calls such as subscribe, queryProducts and restoreTransactions go to every created flow, while
 * purchase goes only to the flow whose class matches the order's pay channel. Restores start when
 * a game-online event arrives, and again each time the app returns from background after that
 * event. init must run before purchase, because purchase reports unsupported orders through the
 * callback that init stores.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.internal.repository.PayCacheRepository;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillingManager {

    /**
     * Defaults to 2 until init overwrites it with the caller's channel. It is static, so one value
     * is shared by the whole process.
     */
    private static int currentChannel = 2;

    /**
     * Maps a pay channel number to the class name that init loads by reflection. purchase uses the
     * same map to find the flow for an order's channel. Only channel 2 is registered.
     */
    private static SparseArray<String> payChannelClasses = new SparseArray<>(1);
    static {
        payChannelClasses.put(2
                , "com.ixriza.sdk.billing.internal.GoogleBillingFlow");
    }

    public static int getCurrentChannel() {
        return currentChannel;
    }

    public boolean getRestoreEnabled() {
        return restoreEnabled;
    }

    /**
     * Asks every created flow to restore. Before init the list is empty, so nothing happens.
     */
    public void restoreTransactions() {
        for (BaseBillingFlow flow : flows) {
            flow.doRestoreTransaction();
        }
    }

    /**
     * Returns null before init, or once the activity passed to init has been garbage collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * EventBus delivers this on the main thread. Setting pendingRestore first lets each later
     * return from background repeat the restore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOnline(GameOnlineEvent event) {
        pendingRestore = true;
        restoreTransactions();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Nothing in this class clears it, so after the first game-online event every return to
     * foreground restores.
     */
    private boolean pendingRestore;
    private boolean restoreEnabled;

    private WeakReference<Activity> activityRef;

    private List<BaseBillingFlow> flows = new ArrayList<>();

    /**
     * Registering here means the singleton receives GameOnlineEvent from the first getInstance
     * call onward.
     */
    private BillingManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * The holder class delays construction, and with it the EventBus registration, until the first
     * call. Class initialization makes sure the instance is built once.
     */
    public static BillingManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * An exception from one flow stops the loop, so later flows are skipped. The exception is only
     * logged, and the callback is not called here.
     */
    public void requestSubscriptions(List<String> subscriptionIds,
                                     IxriZaPayment.ProductCallback callback) {
        try {
            for (BaseBillingFlow flow : flows) {
                flow.requestSubscriptionList(subscriptionIds, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    /**
     * The lock and the initialized flag turn repeat calls into no-ops, so the channel, activity
     * and callback of a second call are ignored.
     */
    public synchronized void init(int payChannel
            , Activity activity
            , IxriZaPayment.PurchaseCallback purchaseCallback) {
        if (initialized) {
            return;
        }
        currentChannel = payChannel;
        this.purchaseCallback = purchaseCallback;
        activityRef = new WeakReference<>(activity);
        ResultMessages.init(activity.getApplication());
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        PayCacheRepository.getInstance().init(activity.getApplicationContext());

        // A class that fails to load or construct is skipped after its stack trace is printed. The
        // other channels are still tried, and initialized still becomes true.
        for (int i = 0; i < payChannelClasses.size(); i++) {
            String payChannelClass = payChannelClasses.valueAt(i);
            try {

                BaseBillingFlow billing = (BaseBillingFlow) Class.forName(payChannelClass).newInstance();
                flows.add(billing);
                // Each flow gets its own proxy that pairs the outer callback with that flow.
                PurchaseCallbackProxy callbackProxy
                        = new PurchaseCallbackProxy(purchaseCallback, billing);
                billing.init(activity, callbackProxy);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        initialized = true;
    }


    private volatile boolean initialized;


    private IxriZaPayment.PurchaseCallback purchaseCallback;



    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Takes its first value when init registers the callbacks, so the first resume compares
         * against the state at that moment.
         */
        private boolean wasInBackground = IxriZaCore.isAppRunningOnBackground();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Restores only on a change from background to foreground, and only after a
            // game-online event has set pendingRestore.
            if (wasInBackground && !IxriZaCore.isAppRunningOnBackground()) {
                if (pendingRestore) {
                    restoreTransactions();
                }
            }
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }


        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


    /**
     * Unlike purchase, every flow receives the order whatever its pay channel, and no
     * unsupported-order code is sent.
     */
    public void subscribe(PayInfo payInfo) {
        for (BaseBillingFlow flow : flows) {
            flow.subscribe(payInfo);
        }
    }


    /**
     * An order on channel 2 finds the registered class name, and the flow of exactly that class
     * gets the order. A null or invalid order, an unregistered channel, or a flow that failed to
     * load sends code 3 and its message to the callback stored by init.
     */
    public void purchase(PayInfo payInfo) {
        boolean supportProduct = false;
        if (payInfo != null && payInfo.isValid()) {
            String supportClass = payChannelClasses.get(payInfo.getPayChannel());
            if (!TextUtils.isEmpty(supportClass)) {
                for (BaseBillingFlow billingFlow : flows) {
                    if (billingFlow.getClass().getName().equals(supportClass)) {
                        supportProduct = true;
                        billingFlow.purchase(payInfo);
                        break;
                    }
                }
            }
        }

        if (!supportProduct) {
            purchaseCallback.onComplete(3
                    , ResultMessages.getMessage(3));

        }
    }

    public void querySubscriptionStatus(String gameOrderId) {
        for (BaseBillingFlow flow : flows) {
            flow.getSubscriptionStatus(gameOrderId);
        }
    }


    /**
     * Goes straight to the server client and does not pass through the flows.
     */
    public void querySubscriptions(List<String> productList
            , int payChannel
            , IxriZaPayment.SubscriptionsCallback callback) {
        BillingApiClient.getInstance().querySubscriptions(productList, payChannel, callback);
    }


    private static class ManagerHolder {
        private static final BillingManager INSTANCE = new BillingManager();
    }

    /**
     * Follows the same failure rule as requestSubscriptions.
     */
    public void queryProducts(List<String> goodslist, IxriZaPayment.ProductCallback callback) {
        try {
            for (BaseBillingFlow flow : flows) {
                flow.requestProductList(goodslist, callback);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

}

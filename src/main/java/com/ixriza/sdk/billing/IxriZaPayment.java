/*
 * Static entry point for in-app billing: each public call except openGooglePlaySubs and
 * setGameReviewing is posted to the main-thread handler and then handed to the BillingManager
 * singleton, so callers may invoke it from any thread. Results coming back from the manager are
 * posted to the main thread again before they reach the caller's listener, and failures are
 * reported as info events first. Purchases and subscriptions first send a click-pay event and a
 * checkout start. purchase and subscribe take no listener of their own, so the PurchaseCallback
 * given to init is the only listener this class can forward purchase results to.
 */
package com.ixriza.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.billing.model.SubscriptionInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IxriZa Payment interface, from it to initialize and make a purchase
 */
public class IxriZaPayment {
    public final static int INAPP = 0;
    public final static int SUBS = 1;

    /**
     * Payment channel codes, passed as payChannel to init and requestSubscriptionStatus; they run
     * from 1 to 7 and from 21 to 23, with 8 to 20 unassigned here.
     */
    public final static int APPLE = 1;
    public final static int GOOGLE = 2;
    public final static int HUAWEI = 3;
    public final static int AMAZON = 4;
    public final static int SAMSUNG = 5;
    public final static int ONESTORE = 6;
    public final static int APTOIDE = 7;
    public final static int WECHAT = 21;
    public final static int ALIPAY = 22;
    public final static int QUICK = 23;

    // the behaviour codes
    public final static int PAY_RESULT_OK = 0;
    /**
     * Result codes delivered through PurchaseCallback.onComplete; any code other than
     * PAY_RESULT_OK triggers the purchaseFail report in init.
     */
    public final static int PAY_RESULT_PRODUCT_NOT_FOUND = 1;
    public final static int PAY_RESULT_USER_CANCEL = 2;
    public final static int PAY_RESULT_DEVELOP_ERROR = 3;
    public final static int PAY_RESULT_DEVICE_NOT_SUPPORTED = 4;
    public final static int PAY_RESULT_SERVICE_UNAVAILABLE = 5;
    public final static int PAY_RESULT_NETWORK_UNAVAILABLE = 6;
    public final static int PAY_RESULT_API_NOT_SUPPORTED = 7;
    public final static int PAY_RESULT_ITEM_ALREADY_OWNED = 8;


    /**
     * These two codes sit outside the 0 to 8 range, so callers checking for a known failure must
     * test them separately.
     */
    public static final int PAY_RESULT_RESTORE_FAIL = 100;
    public static final int PAY_RESULT_UI_CLOSED = 1000;

    public static final int RETRY_LIMIT = 1;

    /**
     * Listener of purchase
     */

    public interface PurchaseCallback {
        void onInit();

        /**
         * extra is the message from the manager, passed through unchanged.
         */
        void onComplete(int result, String extra);
    }

    public interface SubscriptionsCallback {
        void onSubscribedList(boolean success, List<SubscriptionInfo> list);
    }

    /**
     * Listener of query productList info
     */
    public interface ProductCallback {
        void onComplete(boolean success, List<ProductInfo> list);
    }

    /**
     * Initialize billing plugin's environment
     *
     * @param payChannel       payment channel
     * @param activity         pay activity
     * @param purchaseCallback purchase listener
     */
    public static void init(final int payChannel, final Activity activity, final PurchaseCallback purchaseCallback) {
        // The manager's init is always posted, even from the main thread, so it runs on a later
        // loop pass; the wrapper callback below sees every result before the caller does.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().init(payChannel, activity, new PurchaseCallback() {
                    @Override
                    public void onInit() {
                        // Re-posting makes the caller's onInit run on the main thread, whatever
                        // thread the manager signals from.
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                purchaseCallback.onInit();
                            }
                        });
                    }

                    @Override
                    public void onComplete(final int code, final String msg) {
                        // Example: a user cancel, code 2, logs purchaseFail with status 2 and also
                        // reports a cancel-pay event; code 0 skips both reports.
                        if (code != PAY_RESULT_OK) {
                            Map<String, Object> data = new HashMap<>(1);
                            data.put("status", code);
                            BillingReporter.reportInfo("purchaseFail", data);
                            if (code == PAY_RESULT_USER_CANCEL) {
                                BillingReporter.reportCancelPay();
                            }
                        }
                        // Reporting runs on the manager's calling thread before the caller is
                        // notified on the main thread; purchaseCallback must be non-null, since it
                        // is called without a check.
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                purchaseCallback.onComplete(code, msg);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Purchase an item
     *
     * @param purchaseInfo product info
     */
    public static void purchase(final PayInfo purchaseInfo) {
        // report runs at once on the calling thread, so the click-pay event is sent before the
        // manager starts the purchase; it reads purchaseInfo, so a null PayInfo throws here rather
        // than on the main thread.
        report(purchaseInfo);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the manager is logged here instead of escaping on the main
                // thread.
                try {
                    BillingManager.getInstance().purchase(purchaseInfo);
                } catch (Throwable throwable) {
                    IxriZaLogger.logError(throwable);
                }
            }
        });
    }

    /**
     * Subscribe an item
     *
     * @param purchaseInfo product info
     */
    public static void subscribe(final PayInfo purchaseInfo) {
        report(purchaseInfo);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike purchase, nothing is caught here, so an exception from the manager is
                // thrown on the main thread.
                BillingManager.getInstance().subscribe(purchaseInfo);
            }
        });
    }

    /**
     * Gathers channel, game order, goods id and amount under the report keys, sends them with the
     * PayInfo as a click-pay event, then marks the checkout start.
     */
    private static void report(PayInfo purchaseInfo) {
        Map<String, Object> reportInfo = new HashMap<>();
        reportInfo.put("paychannel", purchaseInfo.getPayChannel());
        reportInfo.put("gameorderid", purchaseInfo.getGameOrderSn());
        reportInfo.put("goodid", purchaseInfo.getGoodsId());
        reportInfo.put("goodamount", purchaseInfo.getGoodsAmount());
        BillingReporter.reportKafka("clickpay", reportInfo, purchaseInfo);
        BillingReporter.reportStartCheckOut();
    }

    /**
     * request product list
     *
     * @param productIds      product identifiers
     * @param productCallback product info listener
     */
    public static void requestProductList(final List<String> productIds, final ProductCallback productCallback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The wrapper reports getProductsFail with an empty map when the query fails, then
                // forwards the result unchanged.
                BillingManager.getInstance().queryProducts(productIds, new ProductCallback() {
                    @Override
                    public void onComplete(final boolean success, final List<ProductInfo> list) {
                        if (!success) {
                            BillingReporter.reportInfo("getProductsFail", new HashMap(4));
                        }
                        // A null productCallback is allowed: the query still runs and failures are
                        // still reported, but no result is delivered.
                        if (productCallback != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    productCallback.onComplete(success, list);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Request subscription products information
     *
     * @param productIds       product identifiers
     * @param productCallback  listener
     */
    public static void requestSubscriptionProductList(final List<String> productIds, final ProductCallback productCallback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same flow as requestProductList but through the subscription query; the failure
                // event name is shared, so both kinds of failure log as getProductsFail.
                BillingManager.getInstance().requestSubscriptions(productIds, new ProductCallback() {
                    @Override
                    public void onComplete(final boolean success, final List<ProductInfo> list) {
                        if (!success) {
                            BillingReporter.reportInfo("getProductsFail", new HashMap(4));
                        }
                        if (productCallback != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    productCallback.onComplete(success, list);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Get subscription status
     *
     * @param productIds             product identifiers
     * @param payChannel             payment channel
     * @param subscriptionsCallback  listener
     */
    public static void requestSubscriptionStatus(final List<String> productIds, final int payChannel, final SubscriptionsCallback subscriptionsCallback) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // subscriptionsCallback goes straight to the manager, so this class neither
                // reports its failures nor moves its result to the main thread.
                BillingManager.getInstance().querySubscriptions(productIds, payChannel, subscriptionsCallback);
            }
        });
    }

    /**
     * Restore a transaction history of the current user.
     */
    public static void restoreTransaction() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Throwable from the restore is logged instead of escaping on the main
                    // thread.
                    BillingManager.getInstance().restoreTransactions();
                } catch (Throwable throwable) {
                    IxriZaLogger.logError(throwable);
                }
            }
        });
    }

    /**
     * Main-looper handler shared by every posted call; it is built when the class is first
     * initialized.
     */
    static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Inquiry subscription status
     *
     * @param productId product identifier
     */
    public static void getSubscriptionStatus(final String productId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing comes back to the caller here; any result is handled inside the manager.
                BillingManager.getInstance().querySubscriptionStatus(productId);
            }
        });
    }

    /**
     * Jump to Google play subscription page
     *
     * @param activity pay activity
     */
    public static void openGooglePlaySubs(Activity activity) {
        // ACTION_VIEW opens the subscriptions page in whatever app handles it; if none can,
        // startActivity throws and the exception is only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGameReviewing(boolean isReviewing) {
        // Runs on the caller's thread without posting, and passes the reviewing flag to the
        // manager as its restore-enabled switch.
        BillingManager.getInstance().setRestoreEnabled(isReviewing);
    }
}

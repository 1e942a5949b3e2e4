package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class GoogleBillingFlow extends BaseBillingFlow<com.android.billingclient.api.Purchase> implements
        PurchasesUpdatedListener {

    /**
     * Held weakly so this flow does not keep the launching activity alive; launchPay skips the
     * purchase screen if the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    private static final String SEPARATOR = ":";

    private static final int MAX_CONN_LIMIT = 10;

    private static final int STEP = 10000;

    /**
     * Assigned in init, and every query, launch and created consume or restore flow uses it, so
     * init must run before anything else here.
     */
    BillingClient billingClient = null;

    /**
     * Detail caches filled by querySkuDetailsAsync, one for in-app products and one for
     * subscriptions, and searched by querySkeDetailFromLocalCache.
     */
    List<SkuDetails> skuDetailsList;
    List<SkuDetails> skuSubsList;

    /**
     * Set true on a successful setup and false on disconnect; volatile so a write from a billing
     * callback is visible to other threads.
     */
    volatile boolean isConnected;
    /**
     * Only incremented here, never reset, so only the first disconnect of an instance triggers a
     * reconnect.
     */
    int connectionRetryCount = 0;

    /**
     * Pending purchase data: a one-element list set by doPurchase and set to null once
     * onPurchasesUpdated has handled a result.
     */
    private List<PayInfo> payInfoList;

    /**
     * Returns null for null input, otherwise one ProductInfo per detail in the same order.
     */
    final List<ProductInfo> convert(List<SkuDetails> skuDetails) {
        if (skuDetails == null) {
            return null;
        }
        List<ProductInfo> productList = new ArrayList<>(skuDetails.size());
        for (SkuDetails skuDetailsObj : skuDetails) {
            // Micros to units, e.g. 4990000 / 1E06 = 4.99, formatted with the English locale so
            // the decimal separator is always a dot ("4.99").
            double originPrice = skuDetailsObj.getPriceAmountMicros() / 1E06;
            // The type code is 0 for "inapp" and 1 for any other type.
            ProductInfo productInfo = new ProductInfo(skuDetailsObj.getPriceCurrencyCode(), skuDetailsObj.getPrice(),
                    String.format(Locale.ENGLISH, "%.2f", originPrice), skuDetailsObj.getSku(),
                    skuDetailsObj.getTitle(), TextUtils.equals(skuDetailsObj.getType(), "inapp") ? 0 : 1);
            productList.add(productInfo);
        }
        return productList;
    }

    /**
     * Uses the first pending PayInfo if there is one; without it the purchase launches with only
     * the SKU details.
     */
    final void launchPay(SkuDetails skuDetails) {
        PayInfo payInfo = null;
        if (payInfoList != null && !payInfoList.isEmpty()) {
            payInfo = payInfoList.get(0);
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        if (payInfo != null) {
            String extraInfo = CryptUtil.xorEncryptWithBase64(
                    payInfo.getZoneId() + SEPARATOR + payInfo.getServerId() + SEPARATOR + payInfo
                            .getGameUid() + SEPARATOR + payInfo.getRoleId() + SEPARATOR + payInfo
                            .getGoodsId() + SEPARATOR + payInfo.getGoodsAmount(), 64);
            String gameOrderSn = payInfo.getGameOrderSn();
            // An empty order number, or one longer than 64 characters, is sent as an empty profile
            // id instead.
            boolean validGameOrderSn = !TextUtils.isEmpty(gameOrderSn) && gameOrderSn.length() <= 64;
            builder = builder
                    .setObfuscatedAccountId(TextUtils.isEmpty(extraInfo) ? "" : extraInfo)
                    .setObfuscatedProfileId(validGameOrderSn ? gameOrderSn : "");
        }

        BillingFlowParams flowParams = builder.setSkuDetails(skuDetails).build();
        if (activityRef.get() != null) {
            billingClient.launchBillingFlow(activityRef.get(), flowParams);
        }
    }

    /**
     * Appending "" turns the code and debug message into strings, so a null message is logged as
     * "null".
     */
    private void log(BillingResult billingResult) {
        Map<String, Object> extras = new HashMap<>(2);
        extras.put("errCode", billingResult.getResponseCode() + "");
        extras.put("msg", billingResult.getDebugMessage() + "");
        IxriZaLogger.logInfo("billing", extras);
        LogUtil.e("google-billing-code:" + billingResult.getResponseCode());
    }

    /**
     * Linear search of the cache chosen by type: "inapp" searches in-app details, any other type
     * searches subscriptions. Returns null when the id is not cached. productId must be non-null
     * because equals is called on it.
     */
    final SkuDetails querySkeDetailFromLocalCache(String productId, String productType) {
        SkuDetails sku = null;
        // inapp
        if (TextUtils.equals(productType, "inapp")) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        return skuDetails;
                    }
                }
            }
            // subs
        } else {
            if (skuSubsList != null && skuSubsList.size() > 0) {
                for (SkuDetails skuSubDetails : skuSubsList) {
                    if (productId.equals(skuSubDetails.getSku())) {
                        return skuSubDetails;
                    }
                }
            }
        }
        return sku;
    }

    /**
     * On an OK response with details, isCover replaces the cache for the type, otherwise the
     * details are appended without removing duplicates, and lookups return the first match. The
     * callback gets only this response's details, converted.
     */
    final void querySkuDetailsAsync(List<String> productIdList, String productType,
            IxriZaPayment.ProductCallback productCallback, int retryCount, boolean isCover) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIdList).setType(productType);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result,
                    List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null
                        && !skuDetailsList.isEmpty()) {

                    // Cache first so that the callback can find the new details.
                    if (isCover) {
                        if (TextUtils.equals(productType, "inapp")) {
                            GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                        } else {
                            GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                        }
                    } else {
                        if (TextUtils.equals(productType, "inapp")) {
                            if (GoogleBillingFlow.this.skuDetailsList == null) {
                                GoogleBillingFlow.this.skuDetailsList = new ArrayList<>();
                            }
                            GoogleBillingFlow.this.skuDetailsList.addAll(skuDetailsList);
                        } else {
                            if (GoogleBillingFlow.this.skuSubsList == null) {
                                GoogleBillingFlow.this.skuSubsList = new ArrayList<>();
                            }
                            GoogleBillingFlow.this.skuSubsList.addAll(skuDetailsList);
                        }
                    }

                    if (productCallback != null) {
                        productCallback.onComplete(true, convert(skuDetailsList));
                    }
                } else {
                    // Retries while retryCount is at most 1. Starting at 0 gives three attempts
                    // (0, 1, 2) before reporting failure; starting at 1 gives two.
                    if (retryCount > 1) {
                        productCallback.onComplete(false, null);
                    } else {
                        querySkuDetailsAsync(productIdList, productType, productCallback, retryCount + 1,
                                isCover);
                    }
                }
            }
        });

    }

    /**
     * Reports setup and disconnect events of the single connection started in init.
     */
    BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Only a successful setup marks the client connected and tells the callback it is
            // ready.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isConnected = true;
                if (purchaseCallback != null) {
                    purchaseCallback.onInit();
                }
            } else {
                Map<String, Object> extras = new HashMap<String, Object>(2, 1f);
                extras.put("code", billingResult.getResponseCode());
                // A failed setup with code 5 is not reported.
                if (billingResult.getResponseCode() != 5) {
                    BillingReporter.reportInfo("connectFail", extras);
                }
            }
            LogUtil.e("onBillingSetupFinished",
                    "code:" + billingResult.getResponseCode());
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.e("google", Thread.currentThread().getName());
            isConnected = false;
            // Reconnects once with this same listener; any later disconnect is only reported as a
            // connection failure.
            if (connectionRetryCount < 1) {
                billingClient.startConnection(stateListener);
                connectionRetryCount++;
            } else {
                BillingReporter.reportInfo("connectFail", new HashMap<>(1));
            }
        }
    };

    /**
     * Sends one "channelpayresult" event per wrapper. Every wrapper must carry a PayInfo, because
     * getPayInfo() is dereferenced without a check.
     */
    private void report(int responseCode, List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            for (BasePurchaseWrapper<com.android.billingclient.api.Purchase> purchaseWrapper : purchaseList) {
                Map<String, Object> data = new HashMap<>();
                data.put("paychannel", purchaseWrapper.getPayInfo().getPayChannel());
                data.put("gameorderid", purchaseWrapper.getPayInfo().getGameOrderSn());
                data.put("transactionsn", purchaseWrapper.getOrderId());
                data.put("goodid", purchaseWrapper.getPayInfo().getGoodsId());
                data.put("goodamount", purchaseWrapper.getPayInfo().getGoodsAmount());
                data.put("productid", purchaseWrapper.getPayInfo().getProductId());
                data.put("paidamount", purchaseWrapper.getPayInfo().getPaidAmount());
                data.put("result", GoogleResultMapper.getResult(responseCode));
                BillingReporter.reportKafka("channelpayresult", data, purchaseWrapper.getPayInfo());
            }
        }
    }

    /**
     * Shares this flow's BillingClient, so the flow must be created after init.
     */
    @Override
    BaseConsumeFlow<com.android.billingclient.api.Purchase> createConsumeFlow() {
        return new GoogleConsumeFlow(this, billingClient);
    }

    @Override
    BaseRestoreFlow<com.android.billingclient.api.Purchase> createRestoreFlow(PayInfo payInfo, boolean launchPay) {
        return new GoogleRestoreFlow(this, payInfo, launchPay, billingClient);
    }

    /**
     * The type code 0 selects "inapp", anything else "subs". Cached details launch at once.
     * Otherwise the single id is fetched and appended to the cache (isCover false) with retries
     * starting at 1, and the cache is read again before launching. A failed fetch completes with
     * code 1.
     */
    @Override
    protected void doPurchase(final PayInfo payInfo) {
        payInfoList = Collections.singletonList(payInfo);
        final String productType = payInfo.getProductType() == 0 ? "inapp" : "subs";

        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), productType);
        if (skuDetails == null) {
            querySkuDetailsAsync(Collections.singletonList(payInfo.getProductId()), productType, new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> data) {
                    if (success) {
                        SkuDetails skuDetails = querySkeDetailFromLocalCache(payInfo.getProductId(), productType);
                        if (skuDetails != null) {
                            launchPay(skuDetails);
                        }
                    } else {
                        if (purchaseCallback != null) {
                            purchaseCallback.onComplete(1);
                        }
                    }
                }
            }, 1, false);

        } else {
            launchPay(skuDetails);
        }

    }

    @Override
    protected void getSubscriptionStatus(String productId) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<com.android.billingclient.api.Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList != null) {
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                String status = "getSubscriptionStatus: " + purchase.toString();
            }
        }
    }

    /**
     * Runs base init first, then builds the client with pending purchases enabled and this object
     * as the purchases listener, and starts the connection. Each call registers another lifecycle
     * callback on the application.
     */
    @Override
    protected final void init(Activity activity, final PurchaseCallbackProxy pcp) {
        super.init(activity, pcp);

        activityRef = new WeakReference<>(activity);
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(stateListener);

        activity.getApplication()
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(@NonNull final Activity activity) {
                        if (ProxyBillingActivity.class.getName().equals(activity.getClass().getName())) {
                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {

                        // Matched by class name: when the library's proxy purchase activity is
                        // destroyed, code 1000 is sent to the callback in addition to any code
                        // from onPurchasesUpdated.
                        if (ProxyBillingActivity.class.getName().equals(activity.getClass().getName())) {
                            purchaseCallback.onComplete(1000);
                        }
                    }
                });
    }

    /**
     * On OK the callback gets 0 first. If a PayInfo is pending, each purchase is matched to it by
     * first SKU, then reported and validated, and the pending list is cleared.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result,
            List<com.android.billingclient.api.Purchase> purchaseList) {
        LogUtil.e("onPurchasesUpdated" + result.getResponseCode(), Thread.currentThread().getName());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchaseCallback != null) {
                purchaseCallback.onComplete(0);
            }
            PayInfo payInfo = null;
            if (payInfoList != null && !payInfoList.isEmpty()) {
                payInfo = payInfoList.get(0);
            }

            if (payInfo != null) {
                List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> pw =
                        GooglePurchaseWrapper.convert(purchaseList, payInfoList, payInfo.getProductType());
                report(result.getResponseCode(), pw);
                // 提单校验
                createValidateFlow(null).validate(pw, payInfo, false);
                payInfoList = null;
            }

        } else {
            if (purchaseCallback != null) {
                log(result);
                // Mapping: FEATURE_NOT_SUPPORTED 4, DEVELOPER_ERROR 3, ITEM_UNAVAILABLE 1,
                // SERVICE_UNAVAILABLE 6, BILLING_UNAVAILABLE 7, USER_CANCELED 2, anything else 5.
                // ITEM_ALREADY_OWNED sends no code here. Nothing runs in this switch when there is
                // no callback.
                switch (result.getResponseCode()) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        purchaseCallback.onComplete(4);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                        // The PayInfo is taken before the pending list is cleared below, so the
                        // restore flow keeps it and, with launchPay true, queries only that
                        // product's type.
                        PayInfo pi = (this.payInfoList != null && !this.payInfoList.isEmpty()) ? this.payInfoList.get(0) : null;
                        BaseRestoreFlow<com.android.billingclient.api.Purchase> restoreFlow = createRestoreFlow(pi, true);
                        submitRestoreFlow(restoreFlow);
                        break;
                    }
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        purchaseCallback.onComplete(3);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        purchaseCallback.onComplete(1);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        purchaseCallback.onComplete(6);
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        purchaseCallback.onComplete(7);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        purchaseCallback.onComplete(2);
                        break;
                    default:
                        purchaseCallback.onComplete(5);
                        break;
                }
            }
            // Cleared on every failure, so a later result cannot reuse this purchase's data.
            payInfoList = null;
        }
    }

    @Override
    void requestProductList(List<String> productIdList, IxriZaPayment.ProductCallback productCallback) {
        // Replaces the in-app cache and starts the retry count at 0, allowing up to three
        // attempts.
        querySkuDetailsAsync(productIdList, BillingClient.SkuType.INAPP, productCallback, 0, true);
    }

    @Override
    void requestSubscriptionList(List<String> productIdList, IxriZaPayment.ProductCallback productCallback) {
        // Same as the in-app request but for the subscription cache.
        querySkuDetailsAsync(productIdList, BillingClient.SkuType.SUBS, productCallback, 0, true);
    }

    @Override
    protected String getPaySdkVersion() {
        return "1.2.3";
    }

}

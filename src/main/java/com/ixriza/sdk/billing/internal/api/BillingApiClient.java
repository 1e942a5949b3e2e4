/*
 * Wraps the billing server API in a lazily built singleton. The constructor checks that the core
 * SDK has an application, then builds an OkHttp client with timeouts, user-agent,
 * network-analysis, retry and review-host interceptors, and creates the API service from it.
 * requestValidate flattens a purchase and its order into one parameter map and returns the
 * validation call as an Observable. It picks the one-time or the subscription endpoint by pay
 * type. reportPayEvent and querySubscriptions run asynchronously through IxriZaHttp, each pairing
 * a generator that builds the call with an observer that handles the result.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BillingApiClient {

    /**
     * Of these hosts, the constructor overwrites only IAP_BETA_HOST.
     */
    static String IAP_HOST = "https://iap.payment.example";
    static String RECHARGE_DEBUG_HOST = "http://rechargedebug.payment.example";
    static String PAY_DEBUG_HOST = "http://paydebug.payment.example";
    static String IAP_BETA_HOST = "https://iapbeta.payment.example";
    /**
     * Applies to connect, read and write separately, so one call can last longer than 20 seconds
     * in total. The retry interceptor adds a second attempt and a one-second pause on top of that.
     */
    private static final long TIMEOUT_MILLIS = 20 * 1000L;

    /**
     * Sent as the platform field of every validation request.
     */
    private static final String PLATFORM_CODE = "2";

    BillingApiService apiService;

    /**
     * Builds a JSON string in which order holds the receipt encoded as Base64 without line wraps
     * and signature holds the signature as given. A null or empty input becomes an empty string,
     * so both keys are always present.
     */
    private String buildReceiptData(String receiptJson, String signature) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(receiptJson)) {
            String b64Copy = Base64.encodeToString(receiptJson.getBytes(), Base64.NO_WRAP);
            params.put("order", b64Copy);
        } else {
            params.put("order", "");
        }

        if (!TextUtils.isEmpty(signature)) {
            params.put("signature", signature);
        } else {
            params.put("signature", "");
        }
        return SdkHttpUtil.mapToJsonStr(params);
    }

    /**
     * Only the holder reaches this constructor. If the application is missing, the exception comes
     * out of the first getInstance wrapped in an ExceptionInInitializerError, and later calls fail
     * with NoClassDefFoundError.
     */
    private BillingApiClient() {
        if (IxriZaCore.getApplication() == null) {
            throw new IllegalArgumentException("需要在SDK初始化完成后调用");
        }
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        // Interceptors run in the order they are added. Retries therefore sit inside the
        // user-agent and network-analysis steps and outside the review-host step, which runs again
        // on each attempt.
        okHttpBuilder.addInterceptor(new UserAgentInterceptor());
        okHttpBuilder.addInterceptor(new NetworkAnalysisInterceptor());
        okHttpBuilder.addInterceptor(new RetryInterceptor());
        // The review host is the config's "billing" betaUrl, where one is given.
        IAP_BETA_HOST = BillingApiFactory.getBillingBetaUrl(IAP_BETA_HOST);
        okHttpBuilder.addInterceptor(new ReviewUrlInterceptor());
        apiService = BillingApiFactory.createBillingService(okHttpBuilder.build());
    }

    public void release() {
    }

    public static BillingApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    /**
     * A null order is replaced by PayInfo.empty(). String fields pass through emptyIfNull, while
     * numeric fields are sent as returned. With paytype 0 the one-time endpoint is used. Any other
     * value adds originalTransactionSn, equal to the purchase's order id, and subscriptionType 1,
     * then uses the subscription endpoint.
     */
    public <T> Observable<SdkHttpResult> requestValidate(@NonNull BasePurchaseWrapper<T> purchase
            , PayInfo payInfo
            , String version
            , final int paytype) {
        Map<String, Object> params = new HashMap<>();
        payInfo = payInfo != null ? payInfo : PayInfo.empty();
        params.put("transactionSn", emptyIfNull(purchase.getOrderId()));
        params.put("gameOrderSn", emptyIfNull(payInfo.getGameOrderSn()));
        params.put("zoneId", payInfo.getZoneId());
        params.put("serverId", payInfo.getServerId());
        params.put("gameUid", emptyIfNull(payInfo.getGameUid()));
        // Order values and current-session values are sent side by side: gameUid comes from the
        // order and currentGameUid from the core SDK, and userId and currentUserId follow the same
        // pattern.
        params.put("currentGameUid", emptyIfNull(IxriZaCore.getGamePlayerId()));
        params.put("level", payInfo.getLevel());
        params.put("vipLevel", payInfo.getVipLevel());
        params.put("pushId", payInfo.getPushId());
        params.put("roleId", payInfo.getRoleId());
        params.put("goodsId", payInfo.getGoodsId());
        // Currencies fall back to USD when they are empty.
        params.put("goodsCurrency", defaultIfEmpty(payInfo.getGoodsCurrency(), "USD"));
        params.put("goodsQuantity", payInfo.getGoodsQuantity());
        params.put("goodsDetail", emptyIfNull(payInfo.getGoodsDetail()));
        params.put("goodsAmount", emptyIfNull(payInfo.getGoodsAmount()));
        params.put("productId", emptyIfNull(purchase.getProductId()));
        params.put("productQuantity", payInfo.getProductQuantity());
        params.put("paidAmount", emptyIfNull(payInfo.getPaidAmount()));
        params.put("paidCurrency", defaultIfEmpty(payInfo.getPaidCurrency(), "USD"));
        params.put("orderCreated", payInfo.getOrderCreated());
        params.put("payChannel", payInfo.getPayChannel());
        params.put("extensionInfo", emptyIfNull(payInfo.getExtensionInfo()));
        params.put("receiptData", buildReceiptData(purchase.getReceiptData(), purchase.getSignature()));
        params.put("platform", PLATFORM_CODE);
        params.put("userId", emptyIfNull(payInfo.getUserId()));
        params.put("currentUserId", emptyIfNull(AccountProvider.getUserId()));
        params.put("gameVersion", emptyIfNull(IxriZaCore.getGameVersion()));
        params.put("shopVersion", emptyIfNull(IxriZaCore.getAppVersion()));
        params.put("paySdkVersion", emptyIfNull(version));
        params.put("sdkVersion", emptyIfNull(IxriZaCore.getSdkVersion()));
        params.put("shopChannel", emptyIfNull(IxriZaCore.getGameChannel()));
        params.put("packageName", emptyIfNull(AppUtil.getPackageName(IxriZaCore.getApplicationContext())));
        String sdId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync();
        params.put("deviceId", emptyIfNull(sdId));
        if (paytype == 0) {
           return apiService.requestValidate(RequestBodyFactory.createEncodedBody(params));
        } else {
            params.put("originalTransactionSn", emptyIfNull(purchase.getOrderId()));
            params.put("subscriptionType", 1);
            return apiService.requestValidateForSubs(RequestBodyFactory.createEncodedBody(params));
        }
    }

    private static class ApiClientHolder {
        private static final BillingApiClient instance = new BillingApiClient();
    }

    /**
     * Turns null or empty into an empty string, so no field is sent as null.
     */
    private String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * With default USD, a null or empty currency becomes USD, while EUR stays EUR.
     */
    private String defaultIfEmpty(String s, String d) {
        return TextUtils.isEmpty(s) ? d : s;
    }

    /**
     * Passes false for isInterceptFailedRsp. ReportObserver overrides only the success hook, so
     * the callback runs only when the report succeeds.
     */
    public void reportPayEvent(String payEvent, Map<String, Object> params, PayInfo payInfo, BillingReporter.Callback callback) {
        IxriZaHttp.execute(new ReportGenerator(this, payEvent, params, payInfo), new ReportObserver(this, false, callback));
    }

    /**
     * productId carries the whole list rather than one id, and the user and game ids come from the
     * current session. A capacity of 5 with load factor 1.0 holds the four entries without
     * resizing.
     */
    public void querySubscriptions(List<String> productIdList, int payChannel, IxriZaPayment.SubscriptionsCallback callback) {
        Map<String, Object> params = new HashMap<>(5, 1.0F);
        params.put("userId", emptyIfNull(AccountProvider.getUserId()));
        params.put("gameUid", emptyIfNull(IxriZaCore.getGamePlayerId()));
        params.put("productId", productIdList);
        params.put("payChannel", payChannel);
        IxriZaHttp.execute(new SubscriptionQueryGenerator(this, params), new SubscriptionObserver(this, false, callback));
    }
}

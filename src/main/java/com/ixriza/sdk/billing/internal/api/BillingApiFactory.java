/*
 * Builds the Retrofit service for billing calls and resolves its base URL, plus a separate report
 * service. createBillingService tries three URL sources in order: the URL manager's "billing"
 * entry, then the "billing" host in the SDK config for the current HTTP environment, then
 * hard-coded BillingApiClient hosts picked by environment. The chosen URL is registered as the
 * "pay" monitor URL before the client is built. Building requires the core to already hold an
 * Application.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class BillingApiFactory {
  private static final String SERVICE_NAME = "billing";

  static BillingApiService createBillingService(OkHttpClient httpClient) {

    // The URL manager's value comes first, and an empty result falls through to the config lookup.
    String url = SdkHttpUrlManager.getBaseUrl(SERVICE_NAME);
    if (TextUtils.isEmpty(url)) {
      url = getBillingBaseUrl();
    }
    // This is the last resort. BETA gets PAY_DEBUG_HOST, DEBUG gets RECHARGE_DEBUG_HOST, and every
    // other environment keeps IAP_HOST.
    if (TextUtils.isEmpty(url)) {
      url = BillingApiClient.IAP_HOST;
      if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
        url = BillingApiClient.PAY_DEBUG_HOST;
      } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
        url = BillingApiClient.RECHARGE_DEBUG_HOST;
      }
    }
    SdkHttpUrlManager.setMonitorUrl("pay", url);
    // The check runs after URL resolution and monitor registration, so those side effects still
    // happen when the call then throws.
    if (IxriZaCore.getApplication() == null) {
      throw new IllegalArgumentException("需要在SDK初始化完成后调用");
    }
    Retrofit.Builder retrofit = new Retrofit.Builder();
    RxJava2CallAdapterFactory rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create();

    // The RxJava2 adapter lets service methods return reactive types, and the Gson converter
    // parses dates with the pattern "yyyy-MM-dd hh:mm:ss".
    retrofit.addCallAdapterFactory(rxJava2CallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create()));
    retrofit.client(httpClient)
        .baseUrl(url);

    Retrofit retrofitInstance = retrofit.build();
    return retrofitInstance.create(BillingApiService.class);
  }

  /**
   * Returns "" when the config has no hosts or no "billing" entry, or when reading it throws. The
   * exception is printed and swallowed. The loop does not break, so if several entries are named
   * "billing" the last one wins. The chosen field may itself be null or empty, which the caller
   * treats as missing.
   */
  private static String getBillingBaseUrl(){
    String url = "";
    try {
      List<SDKConfig.UrlHostConfig>  urlHostConfigs = SDKConfigManager.getSDKConfig().urlHosts;
      if (urlHostConfigs != null) {
        for (SDKConfig.UrlHostConfig urlHostConfig : urlHostConfigs) {
          if (TextUtils.equals(urlHostConfig.name, SERVICE_NAME)) {
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
              url = urlHostConfig.betaUrl;
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
              url = urlHostConfig.debugUrl;
            } else {
              url = urlHostConfig.url;
            }
          }
        }
      }
    } catch (Exception e){
      e.printStackTrace();
    }
    return url;
  }

  /**
   * The betaUrl of the config's "billing" entry, or the given fallback when there is none.
   */
  static String getBillingBetaUrl(String fallback) {
    try {
      // Unlike getBillingBaseUrl, the first "billing" entry with a non-empty betaUrl wins. A null
      // host list throws here, and the catch turns that into returning fallback.
      for (SDKConfig.UrlHostConfig urlHostConfig : SDKConfigManager.getSDKConfig().urlHosts) {
        if (TextUtils.equals(urlHostConfig.name, SERVICE_NAME) && !TextUtils.isEmpty(urlHostConfig.betaUrl)) {
          return urlHostConfig.betaUrl;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * There is no fallback if the manager has no "kafkaReport" URL. The service is built by the
   * shared HTTP component, not by the Retrofit setup above.
   */
  static BillingReportService createReportService() {
    String url = SdkHttpUrlManager.getBaseUrl("kafkaReport");
    return IxriZaHttp.getApiService(url,BillingReportService.class);
  }
}

/*
 * An OkHttp interceptor that, while BillingManager reports restore enabled, rewrites each
 * request's scheme and host to those of IAP_BETA_HOST. The path and query are kept. Otherwise it
 * passes requests through unchanged.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.component.util.LogUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class ReviewUrlInterceptor implements Interceptor {

  private HttpUrl reviewUrl;

  public ReviewUrlInterceptor() {
    // Parsed once at construction. HttpUrl.get throws IllegalArgumentException if the constant is
    // not a valid http or https URL.
    reviewUrl = HttpUrl.get(BillingApiClient.IAP_BETA_HOST);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request  request = chain.request();
		LogUtil.d("BillingUrlInterceptor:"+ request.url().toString());
    // The flag is read on every request, so turning restore on or off affects later calls without
    // rebuilding the client.
    if (BillingManager.getInstance().getRestoreEnabled()) {
      HttpUrl url = request.url().newBuilder()
          .scheme(reviewUrl.scheme())
          .host(reviewUrl.host())
          .build();
      request = request.newBuilder()
          .url(url)
          .build();
			LogUtil.d("BillingUrlInterceptor: set review url:"+ url.toString());
    }

    return  chain.proceed(request);
  }
}

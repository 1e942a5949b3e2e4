/*
 * Supplies the email HTTP API, built by IxriZaHttp against the base URL registered under the
 * userCenter key.
 */
package com.ixriza.sdk.user.email;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class EmailApiProvider {

    public static UserEmailApiService getEmailApiService(){
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"), UserEmailApiService.class);
    }
}

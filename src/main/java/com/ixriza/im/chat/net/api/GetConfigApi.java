/*
 * Fetches the SDK config once per call, using a GetConfigService looked up for the base URL from
 * ApiConstants. Only the parsed ConfigResult reaches the caller, or a "-1" failure when it is
 * missing.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.result.BaseHttpResultObserver;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.service.GetConfigService;
import com.ixriza.sdk.component.http.IxriZaHttp;

import java.util.HashMap;

/**
 * Config request sent through IxriZaHttp with an empty body. BaseHttpResultObserver parses the
 * response into ConfigResult before onSuccess runs.
 */
public class GetConfigApi {

    public static void getConfig(final Callback<ConfigResult> configResultCallback) {

        // The call is passed as a lambda, so the service and request are built only when
        // IxriZaHttp invokes it; the empty HashMap gives createBody no parameters.
        IxriZaHttp.execute(() -> getConfigService().getConfig(SdkHttpUtil.createBody(new HashMap<>(1))), new BaseHttpResultObserver<ConfigResult>(ConfigResult.class) {
            @Override
            protected void onSuccess(HttpResult httpResult, ConfigResult configResult) throws Exception {
                try {
                    // A null ConfigResult and an exception thrown by the caller's own onSuccess
                    // both end as onFailure("-1", ...). In the second case the caller sees a
                    // failure after its success handler has already run.
                    if (configResult != null) {
                        if (configResultCallback != null) {
                            configResultCallback.onSuccess(configResult);
                        }
                    } else {
                        if (configResultCallback != null) {
                            configResultCallback.onFailure("-1", "json exception");
                        }
                    }
                } catch (Exception e) {
                    if (configResultCallback != null) {
                        configResultCallback.onFailure("-1", "json exception");
                    }
                }
            }
        });

    }

    /**
     * A service is looked up on every request; this class keeps no instance of it.
     */
    private static GetConfigService getConfigService() {
        return IxriZaHttp.getApiService(ApiConstants.getBaseUrl(), GetConfigService.class);
    }

}

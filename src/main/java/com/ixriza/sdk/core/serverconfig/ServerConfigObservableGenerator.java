/*
 * Builds the Observable that fetches the server config from the sdkCommon base URL. Each call gets
 * the API service, puts appId and the last updateTime into one map and the SDK and app versions
 * into another, and hands both maps to SdkRequestBodyFactory.
 * ServerConfigManager.requestServerConfig makes one instance per request.
 */
package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

class ServerConfigObservableGenerator implements IAsyncObservableGenerator<SdkHttpResult> {

    final long updateTime;
    final ServerConfigManager manager;

    ServerConfigObservableGenerator(ServerConfigManager manager, long updateTime){
        this.manager = manager;
        this.updateTime = updateTime;
    }

    @Override
    public Observable<SdkHttpResult> generateObservable() {
        ServerConfigApiService serverConfigApiService = IxriZaHttp.getApiService(
                SdkHttpUrlManager.getBaseUrl("sdkCommon"), ServerConfigApiService.class);

        Map<String, Object> rspDataContentMap = new HashMap<>();
        rspDataContentMap.put("appId", IxriZaCore.getGameAppId());
        // A negative stored updateTime is sent as 0, so -5 becomes 0 while 1000 passes through.
        rspDataContentMap.put("updateTime", updateTime < 0 ? 0 : updateTime);

        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("clientversion", IxriZaCore.getSdkVersion());
        contentMap.put("gameversion", IxriZaCore.getAppVersion());

        return serverConfigApiService.getServerConfig(
                SdkRequestBodyFactory.createRequestBody(contentMap, rspDataContentMap));
    }
}

package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server config call on the "sdkCommon" host.
 */
interface ServerConfigApiService {

    @POST("getServerConfig")
    Observable<SdkHttpResult> getServerConfig(@Body RequestBody body);
}

package com.ixriza.im.chat.net.service;

import com.ixriza.im.chat.net.api.result.HttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The chat configuration (resource packs, chat limits, user settings, switches).
 */
public interface GetConfigService {
    @POST("app/config/get")
    Observable<HttpResult> getConfig(@Body RequestBody body);
}

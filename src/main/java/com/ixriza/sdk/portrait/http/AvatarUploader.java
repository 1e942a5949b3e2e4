/*
 * Builds the multipart avatar upload and returns the service call unsubscribed, so no request
 * leaves until a caller subscribes to it.
 */
package com.ixriza.sdk.portrait.http;

import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AvatarUploader {

    public static ObservableSource<SdkHttpResult> upload(String fileName, byte[] bytes) {

        Map<String, Object> map = new HashMap<>();

        map.put("requset", "");
        // The file goes in the form field "media", with the given fileName and the raw bytes as
        // its content.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("media", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), bytes));
        return AvatarApiProvider.getAvatarApiService().uploadSubmit(SdkRequestBodyFactory.createRequestBody(map), avatar);
    }

}

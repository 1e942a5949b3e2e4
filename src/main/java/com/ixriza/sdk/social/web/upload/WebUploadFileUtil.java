package com.ixriza.sdk.social.web.upload;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Uploads a picture from a page to the address the page names, as a multipart form (the page's
 * fields and the picture as "file"); the server answers in the SDK's envelope.
 */
public class WebUploadFileUtil {

    interface WebUploadApi {
        @Multipart
        @POST
        Observable<SdkHttpResult> upload(@Url String url, @PartMap Map<String, RequestBody> fields,
                                         @Part MultipartBody.Part file);
    }

    public static Observable<SdkHttpResult> uploadFile(String url, Map<String, String> params, byte[] data) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String baseUrl = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + "/";
        Map<String, RequestBody> fields = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                fields.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"),
                        entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "image.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), data));
        return IxriZaHttp.getApiService(baseUrl, WebUploadApi.class).upload(url, fields, file);
    }
}

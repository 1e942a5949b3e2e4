/*
 * Uploads a recorded voice file as multipart form data to the voice service and hands the returned
 * file id to a caller's handler. upload2 signs the app id and a timestamp, builds the call through
 * MsgVoiceApiService on the base URL registered for voice, and runs it with IxriZaHttp. When a
 * handler is given, it hears onStart first, then onUploadSuccess or onUploadFailed, then onFinish
 * on both the success and the failure path.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.io.File;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MsgVoiceAudioUploadUtil {

    //上传结果处理
    public interface UploadFileHandler {
        void onStart();
        /**
         * Called only with a non-empty id.
         */
        void onUploadSuccess(String fileId);
        void onUploadFailed(Throwable throwable);
        /**
         * Follows each success or failure report made by upload2.
         */
        void onFinish();
    }

    /**
     * The sign is md5 of "appid=<id>&timestamp=<ms>" followed directly by the app key, with no
     * separator. For example, appid 12, key k and time 1000 sign "appid=12&timestamp=1000k". A
     * null id or key contributes nothing.
     */
    public static void upload2(File file, UploadFileHandler uploadHandler) {
        String gameAppId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        // Milliseconds since the epoch; the same string is signed and sent as the timestamp
        // parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        StringBuilder waitSignBuilder = new StringBuilder();
        waitSignBuilder.append("appid=").append(gameAppId != null ? gameAppId : "")
                .append("&timestamp=").append(timeStamp);
        String waitSign = waitSignBuilder.toString();
        StringBuilder finalSignBuilder = new StringBuilder();
        finalSignBuilder.append(waitSign).append(appKey == null ? "" : appKey);
        String sign = VoiceFileUtil.md5(finalSignBuilder.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is sent under the form field mFile with the local file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("mFile", file.getName(), requestBody);

        MsgVoiceApiService voiceApiService =
                IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("voice"),
                        MsgVoiceApiService.class);
        Observable<SdkHttpResult> observable = voiceApiService.upload(gameAppId, timeStamp,
                sign, body);

        IxriZaHttp.execute(observable, new SdkHttpResultObserver() {

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (uploadHandler != null) {
                    uploadHandler.onStart();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Failure reports onUploadFailed, then onFinish.
                super.onFailed(throwable);
                if (uploadHandler != null) {
                    uploadHandler.onUploadFailed(throwable);
                    uploadHandler.onFinish();
                }
            }

            @Override
            public void onSuccess(String data) {
                // The data must be a JSON object with a fileid field; it is parsed before the
                // handler is checked for null.
                String fileid = JsonParser.parseString(data).getAsJsonObject().get("fileid")
                        .getAsString();
                if (uploadHandler == null) {
                    return;
                }
                if (!TextUtils.isEmpty(fileid)) {
                    uploadHandler.onUploadSuccess(fileid);
                } else {
                    // An empty id is reported as a failure with a null throwable.
                    uploadHandler.onUploadFailed(null);
                }
                uploadHandler.onFinish();
            }
        });
    }
}

/*
 * Turns a stream of ApiResponse items into three callbacks: onSuccess, onFailure and onFinish.
 * onNext casts each item to ApiResponse and passes it to handleResponse. For a code-0 response,
 * handleResponse URL-decodes the data and passes it to onSuccess. Any other code, or a failure
 * while decoding, becomes a ServerBusinessException sent to onFailure. A stream error is logged
 * and reported to onFailure, and onFinish then runs, as it also does on completion.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import io.reactivex.observers.DisposableObserver;

import java.net.URLDecoder;

/**
 * 统一的响应处理类
 */

public abstract class ApiObserver extends DisposableObserver {

    private void dispatchError(Throwable e){
        onFailure(e);
    }

    public void handleResponse(ApiResponse response){
        if(response.isSuccess()){
            try {
                // Null data becomes an empty string, which is delivered to onSuccess without
                // URL-decoding.
                String content = response.getData() == null ? "" : String.valueOf(response.getData());
                // Non-empty data is decoded as UTF-8, so "a%20b" or "a+b" reaches onSuccess as "a
                // b". A malformed escape throws and is reported to onFailure with LOCAL_ERROR_CODE
                // instead.
                content = TextUtils.isEmpty(content) ? "" : URLDecoder.decode(content, "UTF-8");
                onSuccess(content);
            } catch (Exception e) {
                e.printStackTrace();
                dispatchError(new ServerBusinessException(ServerBusinessException.LOCAL_ERROR_CODE,e.getMessage()));
            }
        }else{
            dispatchError(new ServerBusinessException(response.getCode(),response.getMessage()));
        }

    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        dispatchError(e);
        onFinish();
    }

    @Override
    public void onNext(Object o) {
        handleResponse((ApiResponse) o);
    }

    public abstract void onSuccess(String data);

    public void onFailure(Throwable throwable){

    }

    public void onFinish(){

    }

}

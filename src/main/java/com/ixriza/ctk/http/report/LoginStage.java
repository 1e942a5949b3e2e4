/*
 * Binds the "login" event name to ReportApi.reportLogin: send hands an already built request body
 * to that endpoint, and getEventName returns the name.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class LoginStage extends BaseReporter {
    @Override
    public Observable<ApiResponse> send(ReportApi api, RequestBody body) {
        return api.reportLogin(body);
    }

    @Override
    public String getEventName() {
        return "login";
    }
}

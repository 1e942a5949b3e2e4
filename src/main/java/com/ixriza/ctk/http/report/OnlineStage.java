/*
 * Binds the "online" event name to ReportApi.reportOnline: send hands an already built request
 * body to that endpoint, and getEventName returns the name.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class OnlineStage extends BaseReporter {
    @Override
    public Observable<ApiResponse> send(ReportApi api, RequestBody body) {
        return api.reportOnline(body);
    }

    @Override
    public String getEventName() {
        return "online";
    }
}

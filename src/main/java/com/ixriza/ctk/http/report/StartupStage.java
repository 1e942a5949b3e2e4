/*
 * Binds the "startup" event name to ReportApi.reportStartup: send hands an already built request
 * body to that endpoint, and getEventName returns the name.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StartupStage extends BaseReporter {

    @Override
    public Observable<ApiResponse> send(ReportApi api, RequestBody body) {
        return api.reportStartup(body);
    }

    @Override
    public String getEventName() {
        return "startup";
    }
}

/*
 * Reporter for the activate event: its batches are posted through ReportApi.reportActivate.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class ActivateReporter extends BaseReporter {

    @Override
    public Observable<ApiResponse> send(ReportApi api, RequestBody body) {
        return api.reportActivate(body);
    }

    @Override
    public String getEventName() {
        return "activate";
    }
}

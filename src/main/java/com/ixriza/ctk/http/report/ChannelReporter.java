/*
 * Reporter for the channel event: its batches are posted through ReportApi.reportChannel.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class ChannelReporter extends BaseReporter {
    @Override
    public Observable<ApiResponse> send(ReportApi api, RequestBody body) {
        return api.reportChannel(body);
    }

    @Override
    public String getEventName() {
        return "channel";
    }
}

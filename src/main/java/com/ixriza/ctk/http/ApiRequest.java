/*
 * Contract for one API call: execute builds the response Observable from the ReportApi service,
 * and getParams exposes the parameters sent with it.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.http.report.ReportApi;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 统一接口请求定义，设置请求参数
 */
public abstract class ApiRequest {

    public abstract Observable<ApiResponse> execute(ReportApi apiService);

    public abstract Map<String,Object> getParams();

}

package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 上报接口
 */
public interface ReportApi {

    /**
     * 获取SIP列表
     */
    @POST("apiauth/ixriza.data.report.run.sip/1.0.0/list")
    Observable<ApiResponse> listSipRun(@Body RequestBody body);

    /**
     * 检查SIP
     */
    @POST("apiauth/ixriza.data.report.run.sip/1.0.0/check")
    Observable<ApiResponse> checkSipRun(@Body RequestBody body);

    /**
     * 同步运行时间
     */
    @POST("apiauth/ixriza.data.report.run.time/1.0.0/sync")
    Observable<ApiResponse> syncRunTime(@Body RequestBody body);

    /**
     * 获取运行事件列表
     */
    @POST("apiauth/ixriza.data.report.run.event/1.0.0/list")
    Observable<ApiResponse> listRunEvent(@Body RequestBody body);

    /**
     * 上报日志到服务器,launch 启动
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/launch")
    Observable<ApiResponse> reportLaunch(@Body RequestBody body);


    /**
     * 上报日志到服务器,activate 激活
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/activate")
    Observable<ApiResponse> reportActivate(@Body RequestBody body);


    /**
     * 上报日志到服务器,login 登录
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/login")
    Observable<ApiResponse> reportLogin(@Body RequestBody body);

    /**
     * 上报日志到服务器,online 在线
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/online")
    Observable<ApiResponse> reportOnline(@Body RequestBody body);


    /**
     * 上报日志到服务器,guide 引导
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/guide")
    Observable<ApiResponse> reportGuide(@Body RequestBody body);


    /**
     * 上报日志到服务器,渠道
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/channel")
    Observable<ApiResponse> reportChannel(@Body RequestBody body);


    /**
     * 上报日志到服务器,event 事件
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/event")
    Observable<ApiResponse> reportEvent(@Body RequestBody body);

    /**
     * 上报日志到服务器,sdk上报
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/sdk")
    Observable<ApiResponse> reportSdk(@Body RequestBody body);

    /**
     * 上报日志到服务器,client 上报
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/client")
    Observable<ApiResponse> reportClient(@Body RequestBody body);

    /**
     * 上报日志到服务器,error 上报
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/error")
    Observable<ApiResponse> reportError(@Body RequestBody body);

    /**
     * 上报日志到服务器,startup 上报
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/startup")
    Observable<ApiResponse> reportStartup(@Body RequestBody body);
}

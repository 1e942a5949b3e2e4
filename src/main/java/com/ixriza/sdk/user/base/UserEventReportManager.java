/*
 * Sends business events about security-code actions. Each log method starts from a new map of
 * common fields, adds its own fields and passes the result to ReportProvider.reportBusinessData
 * under a fixed event name. The instance is created lazily with double-checked locking on a
 * volatile field.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

public class UserEventReportManager {

    /**
     * Values the caller passes as the "source" field of logSecurityCodeClick.
     */
    public static final String SOURCE_ACCOUNT = "account";
    public static final String SOURCE_BIND_ACCOUNT = "bindAccount";
    public static final String SOURCE_SECURITY_CODE_VERIFY = "securitycodeVerify";

    /**
     * Values the caller passes as the "type" field of logSecurityCodeClick.
     */
    public static final String TYPE_SECURITY_CODE_CLICK_OPEN = "open";
    public static final String TYPE_SECURITY_CODE_CLICK_CLOSE = "close";

    /**
     * Values the caller may pass as the "result" field of the ByClient log methods.
     */
    public static final int RESULT_PASSWORD_OUT_OF_RANGE = 1;
    public static final int RESULT_PASSWORD_NOT_MATCH = 2;

    /**
     * Builds a new map on every call, so fields added by one event never appear in another.
     */
    private Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<>();

        // Seconds since the epoch, cast to int. Example: 1,234,567,890,123 ms becomes
        // 1,234,567,890.
        params.put("createTime", (int) (System.currentTimeMillis() / 1000L));
        params.put("platform", DeviceUtil.getOS());
        // Player, server and language are read from IxriZaCore at report time, so each event
        // carries the current game values.
        params.put("userId", IxriZaCore.getGamePlayerId());
        params.put("serverId", IxriZaCore.getGameServerId());
        params.put("lang", IxriZaCore.getGameLanguageStr());
        return params;
    }

    private UserEventReportManager() {

    }

    private static volatile UserEventReportManager instance;

    public static UserEventReportManager getInstance() {
        if (null == instance) {
            synchronized (UserEventReportManager.class) {
                if (null == instance) {
                    instance = new UserEventReportManager();
                }
            }
        }
        return instance;
    }

    private void reportEvent(String eventName, Map<String, Object> eventData) {
        ReportProvider.reportBusinessData(eventName, eventData);
    }

    // 安全密码相关
    // 安全密码点击
    public void logSecurityCodeClick(String source, String click) {
        // Click events carry both the source and the open or close type on top of the common
        // fields.
        Map<String, Object> map = buildCommonParams();
        map.put("source", source);
        map.put("type", click);
        reportEvent("securitycodeClick", map);
    }

    // 通过安全密码关闭安全密码
    public void logSecurityCodeCloseByClient(int result) {
        // The remaining methods differ only in event name and each add one "result" field.
        Map<String, Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeCloseByCodeByClient", map);
    }

    // 通过邮件关闭安全密码
    public void logSecurityCodeCloseByMailByClient(int result) {
        Map<String, Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeCloseByMailByClient", map);
    }

    // 修改安全密码
    public void logSecurityCodeModifyByClient(int result) {
        Map<String, Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeModifyByClient", map);
    }

    // 安全密码设置
    public void logSecurityCodeSetByClient(int result) {
        Map<String, Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeSetByClient", map);
    }

    // 安全密码验证
    public void logSecurityCodeVerifyByClient(int result) {
        Map<String, Object> map = buildCommonParams();
        map.put("result", result);
        reportEvent("securitycodeVerifyByClient", map);
    }

}

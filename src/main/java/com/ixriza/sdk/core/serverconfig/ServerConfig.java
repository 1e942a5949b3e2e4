/*
 * Holds the configuration the server sends, mapped from JSON keys by the @SerializedName
 * annotations; ServerConfigManager rebuilds it from stored JSON and writes it back the same way.
 * Most getters hand back the raw field, which is null, 0 or false when the key was absent, or the
 * field's initial value where one is set. A few getters shape the value instead: the two H5
 * version strings fall back to "1.0.0", and the message poll interval and net trace rate are
 * raised to at least 300. The ping count is held between 1 and 30, and three server lists count an
 * "all" entry as covering every server.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Description : ServerConfig
 */
public class ServerConfig {

    /**
     * Lower bound for msgCountPollInterval: getMsgCountPollInterval raises anything smaller,
     * including the 0 left when the key is absent, to 300.
     */
    private static final int DEFAULT_MSG_COUNT_POLL_INTERVAL = 300;
    /**
     * Lower bound for netTraceRate, applied the same way by getNetTraceRate.
     */
    private static final int DEFAULT_NET_TRACE_RATE = 300;
    /**
     * Ping count used when netPingCount is zero or negative.
     */
    private static final int DEFAULT_NET_PING_COUNT = 10;
    /**
     * Upper limit of 30 for the ping count; larger values are cut down to it.
     */
    private static final int MAX_NET_PING_COUNT = 10 * 3;

    /**
     * updateTime
     */
    @SerializedName("updateTime")
    private long updateTime = 0;

    /**
     * boardUrlReg
     */
    @SerializedName("boardUrlReg")
    private String boardUrlReg;

    /**
     * postUrlReg
     */
    @SerializedName("postUrlReg")
    private String postUrlReg;

    /**
     * communityH5Url
     */
    @SerializedName("communityH5Url")
    private String communityH5Url;

    /**
     * communityH5Version
     */
    @SerializedName("communityH5Version")
    private String communityH5Version;

    /**
     * shareUrl
     */
    @SerializedName("shareUrl")
    private String shareUrl;

    /**
     * 轮询消息数量时间间隔
     */
    @SerializedName("msgCountPollInterval")
    private int msgCountPollInterval;

    /**
     * lotteryUrl
     */
    @SerializedName("lotteryUrl")
    private String lotteryUrl;

    /**
     * gameSupportDomain
     */
    @SerializedName("gameSupportDomain")
    private String gameSupportDomain;

    /**
     * eventH5Version
     */
    @SerializedName("eventH5Version")
    private String eventH5Version;

    /**
     * isPreloadH5
     */
    @SerializedName("isPreloadH5")
    private boolean isPreloadH5 = true;

    /**
     * supportH5Url
     */
    @SerializedName("supportH5Url")
    private String supportH5Url;

    /**
     * restartSupport
     */
    @SerializedName("restartSupport")
    private boolean restartSupport;

    /**
     * rtvoiceServerIds
     */
    @SerializedName("rtvoiceServerIds")
    private List<String> rtvoiceServerIds;

    /**
     * isH5LoadCache
     */
    @SerializedName("isH5LoadCache")
    private boolean isH5LoadCache = false;

    /**
     * supportH5Version
     */
    @SerializedName("supportH5Version")
    private String supportH5Version;

    /**
     * isSupportFormReport
     */
    @SerializedName("isSupportFormReport")
    private boolean isSupportFormReport;

    /**
     * imPlatform
     */
    @SerializedName("imPlatform")
    private String imPlatform;


    /**
     * imServerId
     */
    @SerializedName("imServerId")
    private List<String> imServerId;

    /**
     * imSwitch
     */
    @SerializedName("imSwitch")
    private String imSwitch;

    /**
     * avatarPrefix
     */
    @SerializedName("avatarPrefix")
    private String avatarPrefix;

    /**
     * 圈子ID配置
     */
    @SerializedName("aidServerList")
    private List<String> aidServerList;

    /**
     * Server ids for categories; an entry "all" makes isCategoryOpenAll true, and the list is null
     * when the key is absent.
     */
    @SerializedName("categoryServerList")
    private List<String> categoryServerList;

    /**
     * 论坛入口
     */
    @SerializedName("entryList")
    private List<String> entryList;

    /**
     * 最大新帖子数量
     */
    @SerializedName("maxNewIssueCount")
    private int maxNewIssueCount;

    /**
     * H5支付地址
     */
    @SerializedName("payUrl")
    private String payUrl;

    /**
     * 论坛数据上报支持表单
     */
    @SerializedName("formUrl")
    private String formUrl;

    /**
     * 开启打开圈子内置h5
     */
    @SerializedName("isOpenSocialH5")
    private boolean isOpenSocialH5 = true;

    /**
     * Safepass
     */
    @SerializedName("safePass")
    private boolean safePass;

    /**
     * safePassServerList
     */
    @SerializedName("safePassServerList")
    private List<String> safePassServerList;

    /**
     * safePassVipList
     */
    @SerializedName("safePassVipList")
    private List<String> safePassVipList;

    /**
     * sdkLogger
     */
    @SerializedName("sdkLogger")
    private LoggerConfig sdkLogger;

    /**
     * privacyPolicyUrl
     */
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;

    /**
     * termsForUsageUrl
     */
    @SerializedName("termsForUsageUrl")
    private String termsForUsageUrl;

    /**
     * 域名IP列表
     */
    @SerializedName("netIpList")
    private List<String> netIpList;
    /**
     * 是否开启网络流量检查
     */
    @SerializedName("netTraceEnable")
    private boolean netTraceEnable = false;
    /**
     * 网络流量检查频率
     */
    @SerializedName("netTraceRate")
    private int netTraceRate;
    /**
     * 网络流量测试次数
     */
    @SerializedName("netPingCount")
    private int netPingCount;
    /**
     * Map from string keys to string lists, taken as sent; null when absent and not included in
     * toString.
     */
    @SerializedName("apiLogList")
    private Map<String, List<String>> apiLogList;
    /**
     * h5页面监听
     */
    @SerializedName("isH5TraceEnable")
    private boolean isH5TraceEnable;
    /**
     * api记录频率
     */
    @SerializedName("apiLogRate")
    private int apiLogRate;

    /**
     * 是否开启子线程
     */
    @SerializedName("threadEnable")
    private boolean threadEnable;
    /**
     * 子线程频率
     */
    @SerializedName("threadRate")
    private int threadRate;
    /**
     * 子线程循环阀值
     */
    @SerializedName("threadThreshold")
    private int threadThreshold;

    /**
     * Keeps its true default when the key is missing, because Gson builds the object through the
     * no-argument constructor and leaves unmentioned fields at their initial values; the same
     * holds for isPreloadH5, isOpenSocialH5 and the other initialized fields.
     */
    @SerializedName("notificationClearAll")
    private boolean notificationClearAll = true;

    /**
     * 是否上报端推送统计数据
     */
    @SerializedName("pushDataReport")
    private boolean pushDataReport = false;

    /**
     * 0 when no config has been stored; ServerConfigManager.requestServerConfig sends this value
     * with the request.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public String getBoardUrlReg() {
        return boardUrlReg;
    }

    public String getPostUrlReg() {
        return postUrlReg;
    }

    public String getCommunityH5Url() {
        return communityH5Url;
    }

    /**
     * Falls back to "1.0.0" when the value is null or empty, so callers always get a version
     * string.
     */
    public String getCommunityH5Version() {
        return TextUtils.isEmpty(communityH5Version) ? "1.0.0" : communityH5Version;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Example: 120 gives 300, 0 from a missing key gives 300, and 600 stays 600.
     */
    public int getMsgCountPollInterval() {
        return msgCountPollInterval < DEFAULT_MSG_COUNT_POLL_INTERVAL ? DEFAULT_MSG_COUNT_POLL_INTERVAL : msgCountPollInterval;
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public String getGameSupportDomain() {
        return gameSupportDomain;
    }

    public String getEventH5Version() {
        return eventH5Version;
    }

    /**
     * true unless the server sends false, through the field's initializer.
     */
    public boolean isPreloadH5() {
        return isPreloadH5;
    }

    public String getSupportH5Url() {
        return supportH5Url;
    }

    public boolean isRestartSupport() {
        return restartSupport;
    }

    /**
     * Raw list, possibly null; isRTVoiceOpenAll checks it for the literal "all".
     */
    public List<String> getRtvoiceServerIds() {
        return rtvoiceServerIds;
    }

    /**
     * True only when the list exists and holds the exact string "all"; a list like ["ALL"] or one
     * with only specific ids gives false.
     */
    public boolean isRTVoiceOpenAll() {
        return rtvoiceServerIds != null && rtvoiceServerIds.contains("all");
    }

    /**
     * Same "1.0.0" fallback as getCommunityH5Version.
     */
    public String getSupportH5Version() {
        return TextUtils.isEmpty(supportH5Version) ? "1.0.0" : supportH5Version;
    }

    public String getAvatarPrefix() {
        return avatarPrefix;
    }

    public String getImPlatform() {
        return imPlatform;
    }

    /**
     * Setters here change only this object; ServerConfigManager.updateConfig is what writes an
     * object back to preferences.
     */
    public void setImPlatform(String imPlatform) {
        this.imPlatform = imPlatform;
    }

    public void setImServerId(List<String> imServerId) {
        this.imServerId = imServerId;
    }

    /**
     * Null when absent; setImServerId replaces the list reference.
     */
    public List<String> getImServerId() {
        return imServerId;
    }

    public void setImSwitch(String imSwitch) {
        this.imSwitch = imSwitch;
    }

    public String getImSwitch() {
        return imSwitch;
    }

    /**
     * Exact, case-sensitive match: "on" gives true, while null, "ON" or "off" give false.
     */
    public boolean isIMOn() {
        return "on".equals(imSwitch);
    }

    public List<String> getAidServerList() {
        return aidServerList;
    }

    /**
     * Same "all" check as isRTVoiceOpenAll, applied to aidServerList.
     */
    public boolean isAidOpenAll() {
        return aidServerList != null && aidServerList.contains("all");
    }

    public List<String> getCategoryServerList() {
        return categoryServerList;
    }

    public boolean isCategoryOpenAll() {
        return categoryServerList != null && categoryServerList.contains("all");
    }

    /**
     * Raw list as sent, so callers receive null when the key is absent.
     */
    public List<String> getEntryList() {
        return entryList;
    }

    /**
     * false unless the server sends true.
     */
    public boolean isH5LoadCache() {
        return isH5LoadCache;
    }

    /**
     * Returned unchecked, so 0 when the key is absent.
     */
    public int getMaxNewIssueCount() {
        return maxNewIssueCount;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public boolean isSupportFormReport() {
        return isSupportFormReport;
    }

    /**
     * Defaults to true, like isPreloadH5.
     */
    public boolean isOpenSocialH5() {
        return isOpenSocialH5;
    }

    public boolean isSafePass() {
        return safePass;
    }

    /**
     * Null unless the server sends the list.
     */
    public List<String> getSafePassServerList() {
        return safePassServerList;
    }

    public List<String> getSafePassVipList() {
        return safePassVipList;
    }

    /**
     * Null when the key is missing; ServerConfigManager.applyLoggerConfig skips a null config.
     */
    public LoggerConfig getSdkLogger() {
        return sdkLogger;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsForUsageUrl() {
        return termsForUsageUrl;
    }

    /**
     * Returned as is; null when absent.
     */
    public List<String> getNetIpList() {
        return netIpList;
    }

    /**
     * false unless enabled by the server or by setNetTraceEnable.
     */
    public boolean isNetTraceEnable() {
        return netTraceEnable;
    }

    /**
     * Same floor as getMsgCountPollInterval: values under 300 become 300.
     */
    public int getNetTraceRate() {
        return netTraceRate < DEFAULT_NET_TRACE_RATE ? DEFAULT_NET_TRACE_RATE : netTraceRate;
    }

    /**
     * Keeps the count within 1 to 30: 0 or -4 give 10, 45 gives 30, and 12 stays 12.
     */
    public int getNetPingCount() {
        if (netPingCount <= 0) {
            return DEFAULT_NET_PING_COUNT;
        }
        if (netPingCount > MAX_NET_PING_COUNT) {
            return MAX_NET_PING_COUNT;
        }
        return netPingCount;
    }

    public Map<String, List<String>> getApiLogList() {
        return apiLogList;
    }

    /**
     * Has a setter too, so the value can be changed after loading.
     */
    public boolean isH5TraceEnable() {
        return isH5TraceEnable;
    }

    /**
     * Unlike the trace rate, no floor is applied; an absent value reads as 0.
     */
    public int getApiLogRate() {
        return apiLogRate;
    }

    public boolean isThreadEnable() {
        return threadEnable;
    }

    /**
     * Returned as stored; 0 when absent.
     */
    public int getThreadRate() {
        return threadRate;
    }

    public int getThreadThreshold() {
        return threadThreshold;
    }

    public void setH5TraceEnable(boolean h5TraceEnable) {
        isH5TraceEnable = h5TraceEnable;
    }

    /**
     * Stores the raw value; the range is applied only when getNetPingCount reads it.
     */
    public void setNetPingCount(int netPingCount) {
        this.netPingCount = netPingCount;
    }

    public void setNetTraceEnable(boolean netTraceEnable) {
        this.netTraceEnable = netTraceEnable;
    }

    public void setApiLogList(Map<String, List<String>> apiLogList) {
        this.apiLogList = apiLogList;
    }

    /**
     * Stores the raw value; getNetTraceRate applies the 300 floor on read.
     */
    public void setNetTraceRate(int netTraceRate) {
        this.netTraceRate = netTraceRate;
    }

    public void setApiLogRate(int apiLogRate) {
        this.apiLogRate = apiLogRate;
    }

    public void setThreadThreshold(int threadThreshold) {
        this.threadThreshold = threadThreshold;
    }

    public void setNetIpList(List<String> netIpList) {
        this.netIpList = netIpList;
    }

    public void setThreadEnable(boolean threadEnable) {
        this.threadEnable = threadEnable;
    }

    public void setThreadRate(int threadRate) {
        this.threadRate = threadRate;
    }

    /**
     * Replacing sdkLogger here does not apply it; applyLoggerConfig in ServerConfigManager does
     * that.
     */
    public void setSdkLogger(LoggerConfig sdkLogger) {
        this.sdkLogger = sdkLogger;
    }

    /**
     * true unless the server sends false.
     */
    public boolean isNotificationClearAll() {
        return notificationClearAll;
    }

    /**
     * false unless the server sends true.
     */
    public boolean isPushDataReport() {
        return pushDataReport;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a missing communityH5Version shows null and msgCountPollInterval
        // shows its unclamped value; imPlatform, imServerId, imSwitch, apiLogList, isH5TraceEnable
        // and apiLogRate are not printed.
        return "ServerConfig{" +
                "updateTime=" + updateTime +
                ", boardUrlReg='" + boardUrlReg + '\'' +
                ", postUrlReg='" + postUrlReg + '\'' +
                ", communityH5Url='" + communityH5Url + '\'' +
                ", communityH5Version='" + communityH5Version + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", msgCountPollInterval=" + msgCountPollInterval +
                ", lotteryUrl='" + lotteryUrl + '\'' +
                ", gameSupportDomain='" + gameSupportDomain + '\'' +
                ", eventH5Version='" + eventH5Version + '\'' +
                ", isPreloadH5=" + isPreloadH5 +
                ", supportH5Url='" + supportH5Url + '\'' +
                ", restartSupport=" + restartSupport +
                ", rtvoiceServerIds=" + rtvoiceServerIds +
                ", isH5LoadCache=" + isH5LoadCache +
                ", supportH5Version='" + supportH5Version + '\'' +
                ", isSupportFormReport=" + isSupportFormReport +
                ", avatarPrefix='" + avatarPrefix + '\'' +
                ", aidServerList=" + aidServerList +
                ", categoryServerList=" + categoryServerList +
                ", entryList=" + entryList +
                ", maxNewIssueCount=" + maxNewIssueCount +
                ", payUrl='" + payUrl + '\'' +
                ", formUrl='" + formUrl + '\'' +
                ", isOpenSocialH5=" + isOpenSocialH5 +
                ", safePass=" + safePass +
                ", safePassServerList=" + safePassServerList +
                ", safePassVipList=" + safePassVipList +
                ", sdkLogger=" + sdkLogger +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", termsForUsageUrl='" + termsForUsageUrl + '\'' +
                ", netIpList=" + netIpList +
                ", netTraceEnable=" + netTraceEnable +
                ", netTraceRate=" + netTraceRate +
                ", netPingCount=" + netPingCount +
                ", threadEnable=" + threadEnable +
                ", threadRate=" + threadRate +
                ", threadThreshold=" + threadThreshold +
                ", notificationClearAll=" + notificationClearAll +
                ", pushDataReport=" + pushDataReport +
                '}';
    }
}

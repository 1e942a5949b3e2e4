/*
 * Reports one chat message to the server. It collects messageId, packageName, bizType and
 * targetId, wraps them in the signed envelope from RequestMapFactory.genMap, and posts the result
 * to ApiConstants.API_REPORT through OKHttpHelper. The HttpResult is then turned into a call on
 * the caller's Callback, and a successful report also records the report time in
 * ServerTimeManager.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportApi {

    /**
     * callback may be null, and every call on it is guarded. If the result is null, the caller is
     * notified of neither success nor failure.
     */
    public static void report(final Context context, Conversation conversation, long messageUid, final Callback callback) {

        Map<String, Object> para = new HashMap<>();

        String packageName = context.getApplicationContext().getPackageName();

        if(IMLogUtil.DEBUG){
            String message = "packagename = " + packageName;
        }


        para.put("messageId", messageUid);
        para.put("packageName",packageName);

        // Private chats keep "private", and their targetId is the current user's id from
        // ChatManager, not the peer's id. Group chats take bizType from the group's extra, or ""
        // when the group has none, and use the group id as targetId.
        String bizType = "private";
        String targetId;
        if( conversation.type == Conversation.ConversationType.Group){
            // The group info returned here is dereferenced without a check, so a null group info
            // throws before the request is sent.
            GroupTextVoiceLevelExtra extra = ChatManager.Instance().getGroupInfo(conversation.target,false).groupTextVoiceLevelExtra;
            if( extra != null){
                bizType = extra.bizType;
            }else {
                bizType = "";
            }
            targetId = conversation.target;
        }else {
            targetId = ChatManager.Instance().getUserId();
        }
        para.put("bizType",bizType);
        para.put("targetId",targetId);
        String paraString = RequestMapFactory.genMap(context, para);

        if(IMLogUtil.DEBUG){
            String message="messageid=" + messageUid;
            String message1 = "paraString="+paraString;
        }

        OKHttpHelper.post(ApiConstants.API_REPORT, paraString, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                if(IMLogUtil.DEBUG)
                {
                    String message = "thread:"+ Thread.currentThread().getName();
                }
                // A reply can be received and still be rejected. In that case its rtnCode and
                // rtnMsg are passed on as the failure.
                if (result != null) {
                    if (result.isSuccess()) {
                        // The time recorded is the device's clock, not a server time.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        if (callback != null) {
                            // The caller gets a placeholder object, not the server's data.
                            callback.onSuccess(new Object());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(result.getRtnCode(), result.getRtnMsg());
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                //网络或者服务器异常
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            // Server failures are forwarded as onFailure, so the caller cannot tell them apart
            // from network failures.
            @Override
            public void onServerFailure(String errorCode, String errorMsg) {
                //网络或者服务器异常
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }
}

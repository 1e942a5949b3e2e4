/*
 * Asks the server to translate chat messages. It builds messageIds, bizType and targetId, signs
 * them through RequestMapFactory.genMap, and posts them to ApiConstants.API_TRANSLATE. The
 * URL-encoded rspData of the reply is then decoded and parsed with Gson into a TranslationResult
 * for the caller's callback.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatApi {

    /**
     * messageUids must not be null. It is sent as the list's toString text, so [101, 102] is sent
     * as the string "[101, 102]".
     */
    public static void transientd(final Context context, String userUid, Conversation conversation, final List<Long> messageUids, final Callback<TranslationResult> callback) {

        Map<String, Object> para = new HashMap<>();
        para.put("messageIds", messageUids.toString());

        String targetId = null;
        String bizType = "private";
        // Group chats use the group id as targetId, and bizType comes from the group's extra, or
        // "" when there is none. Private chats keep "private" and use the userUid argument as
        // targetId.
        if( conversation.type == Conversation.ConversationType.Group){
            targetId = conversation.target;

            GroupTextVoiceLevelExtra extra = ChatManager.Instance().getGroupInfo(conversation.target,false).groupTextVoiceLevelExtra;
            if( extra != null){
                bizType = extra.bizType;
            }else {
                bizType = "";
            }
        }else {
            targetId = userUid;
        }

        para.put("bizType",bizType);
        para.put("targetId",targetId);
        String paraString = RequestMapFactory.genMap(context, para);
        if (IMLogUtil.DEBUG) {
            String messageuids = "messageUids="+messageUids;
            String message1 = "paraString="+paraString;
        }

        OKHttpHelper.post(ApiConstants.API_TRANSLATE, paraString, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                if(IMLogUtil.DEBUG)
                {
                    String message = "thread:"+ Thread.currentThread().getName();
                }


                // If the result is null, no callback method is called.
                if (result != null) {
                    try {
                        String rspData = result.getRspData();
                        String decodeString = "";
                        // 需要解码
                        if (TextUtils.isEmpty(rspData)) {
                            decodeString = "";
                        } else {
                            decodeString = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            String message = "OneMTIM:rspData="+ decodeString;
                        }


                        Gson gson = new Gson();
                        TranslationResult translationResult = gson.fromJson(decodeString, TranslationResult.class);
                        // A null parse result is reported as a server failure with code "-3".
                        if (translationResult != null) {
                            if (callback != null) {
                                callback.onSuccess(translationResult);
                            }
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back TranslationResult string exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onServerFailure("-3", "server back TranslationResult string exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // 网络或者服务器异常
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            // Server failures reach the caller as onFailure, not onServerFailure.
            @Override
            public void onServerFailure(String errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }


            }
        });
    }
}

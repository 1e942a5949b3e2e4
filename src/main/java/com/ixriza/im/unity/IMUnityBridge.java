/*
 * Static entry points that let game script code drive the chat UI: opening a one-to-one or group
 * chat (optionally with shared content), showing, hiding or destroying the chat fragments, and
 * returning message content. Fragment work is posted to the ChatManager main handler. Every method
 * catches Throwable and only prints it, so failures never reach the caller.
 */
package com.ixriza.im.unity;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.core.IxriZaCore;

public class IMUnityBridge {

    // 路由(1为一对一聊天 2为群组)
    public static final int CHATUI_TYPE_SINGLE = 1;
    public static final int CHATUI_TYPE_GROUP = 2;

    //回传消息内容结果，msgUid 格式为 "前缀_数字id"
    public static void lua_messageContentCallBack(String msgUid,String msgContent) {
       try
       {
           // For "abc_42", ss[0] is "abc" and ss[1] parses to 42; with no underscore or a
           // non-numeric second part, the exception is caught below.
           String []ss=msgUid.split("_");
           OneMTIMSDK.parseMsgContentCallBack(ss[0],Long.valueOf(ss[1]),msgContent);
       }catch (Throwable e){
           e.printStackTrace();
       }
    }

    public static void lua_destroyChatUI() {
        // Runs later on the handler's thread, so exceptions inside the lambda are caught there,
        // not by the caller.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // The cast fails if the game activity is not a FragmentActivity; that error is
                // caught and printed.
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());

            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    public static void lua_setChatUIStatus(String status) {
        String strLog="lua_setChatUIStatus:status="+status;
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // TextUtils.equals accepts null, so a null or unrecognised status simply does
                // nothing.
                if (TextUtils.equals(status, "show")){
                    IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                }else{
                    if (TextUtils.equals(status, "hidden")){
                        IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                    }
                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    public static void lua_startChatUI(int chatUIType, String targetId) {
        String strLog="lua_startChatUI:chatUIType="+chatUIType+"&targetId="+targetId;
        try {
            // Same as sharing with null content.
            lua_shareMessage(chatUIType, targetId, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void lua_shareMessage(int chatUIType, String targetId, final String shareContent) {

        String strLog="lua_shareMessage:chatUIType="+chatUIType+"&targetId="+targetId+"&extra="+shareContent;
        try {

            if( chatUIType == CHATUI_TYPE_SINGLE){
                // The type is passed as text, "1" or "2".
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, shareContent);
            }else if( chatUIType ==  CHATUI_TYPE_GROUP){
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, shareContent);
            } else{
                // Any other type, such as 0, opens the IM fragment with no target.
                ChatManager.Instance().getMainHandler().post(() ->IMLuaBridgeProxy.gotoIMFragment(null));
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }
    }
}

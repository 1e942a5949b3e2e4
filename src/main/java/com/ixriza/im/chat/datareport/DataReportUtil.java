/*
 * Builds analytics events for the "sdk_im" topic and hands each one to ReportProvider through
 * reportDataKafka. Every public report method fills a fresh map of key to value and then sends it.
 * Any exception is caught and printed, so a failed report never reaches the caller and that event
 * is simply dropped. Only reportSendmessage checks the SwitchManager message-report switch first.
 * The group-chat paths of reportSensitiveWord and reportSendmessage also look up the group through
 * ChatManager to fill in its bizType.
 */
package com.ixriza.im.chat.datareport;

import android.text.TextUtils;

import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

public class DataReportUtil {

    // Topic：sdk_im
    public static final String TOPIC = "sdk_im";


    // EventName：userauthentication(用户认证)
    public static final String EVENT_NAME_USERAUTHENTICATION = "userauthentication";
    // EventName：userauthentication 的字段（KEY）
    public static final String KEY_RESULT = "result";
    // EventName：userauthentication 的字段（KEY）的值：success 成功，fail 失败
    public static final String VALUE_RESULT_SUCCESS = "success";
    public static final String VALUE_RESULT_FAIL = "fail";

    // EventName：sendmessage(发送消息)
    public static final String EVENT_NAME_SENDMESSAGE = "sendmessage";
    // EventName：sendmessage 的字段（KEY）
    public static final String KEY_ISRESEND = "isresend";
    public static final String KEY_RESENDMESSAGEID = "resendmessageid";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TYPES = "types";
    // EventName：sendmessage 的字段（KEY）的值
    public static final String VALUE_ISRESEND_1 = "1";
    public static final String VALUE_ISRESEND_0 = "0";
    public static final String VALUE_SOURCE_SENDBOTTON = "sendbotton";  // 发送按钮
    public static final String VALUE_SOURCE_KEYBOARDBOTTON = "keyboardbotton";  // 键盘上的按钮
    public static final String VALUE_TYPES_PRIVATECHAT = "privatechat";  // 私聊消息
    public static final String VALUE_TYPES_FIXEDGROUPCHAT = "fixedgroupchat";


    // EventName：longconnection(长连接响应数据)
    public static final String EVENT_NAME_LONGCONNECTION = "longconnection";
    // EventName：longconnection 的字段（KEY）
    private static final String KEY_STATUS = "status";
    /**
     * Also reused by reportSendmessage for its own send and receive timestamps. KEY_STATUS above
     * is private and is filled only by reportLongconnection.
     */
    private static final String KEY_SENDTIME = "sendtime";
    private static final String KEY_RECEIVTIME = "receivtime";


    // EventName：reportclick(点击举报数据接口)
    public static final String EVENT_NAME_REPORTCLICK = "reportclick";
    // EventName：reportclick 以及 cancelreport、confirmreport 的字段（KEY）
    public static final String KEY_REPORTUID = "reportuid";
    public static final String KEY_REPORTEDUID = "reporteduid";

    // EventName：confirmreport(举报确认数据接口)
    public static final String EVENT_NAME_CONFIRMREPORT = "confirmreport";

    // EventName：cancelreport(举报取消数据接口)
    public static final String EVENT_NAME_CANCLEREPORT = "cancelreport";

    // EventName：sensitiveword(触发敏感词汇)
    public static final String EVENT_NAME_SENSITIVEWORD = "sensitiveword";

    // EventName：shareclick(分享点击)
    public static final String EVENT_NAME_SHARECLICK = "shareclick";

    // EventName：usersettingclick (用户设置)
    public static final String EVENT_NAME_USERSETTINGCLICK = "usersettingclick";

    // EventName：translateclick (翻译点击)
    public static final String EVENT_NAME_TRANSLATECLICK = "translateclick";

    // EventName：removedbottonclick (移除群成员)
    public static final String EVENT_NAME_REMOVEDBOTTONCLICK = "removedbottonclick";

    // EventName：addblacklistclick (加入黑名单)
    public static final String EVENT_NAME_ADDBLACKLISTCLICK = "addblacklistclick";

    // EventName：confirmblacklisted (确认加入黑名单)
    public static final String EVENT_NAME_COMFIRMBLACKLISTED = "confirmblacklisted";

    // EventName：cancleblacklisted (取消加入黑名单)
    public static final String EVENT_NAME_CANCLEBLACKLISTED = "cancleblacklisted";

    // EventName：removedblacklist (移除黑名单)
    public static final String EVENT_NAME_REMOVEDBLACKLIST = "removedblacklist";

    public static final String VALUE_RESULT_BANNED = "banned";
    public static final String VALUE_RESULT_SENDTIMEOUT = "sendtimeout";
    public static final String VALUE_RESULT_OTHER = "other";
    /**
     * Integer counterparts of the string result values. reportSendmessage does not map to a
     * string: it writes its raw statusCode int under KEY_RESULT.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SENDTIMEOUT = 1;
    public static final int RESULT_BANNED = 2;
    public static final int RESULT_OHTER = 3;
    /**
     * Matches reportTranslateclick, which sends "translationshortcut" only for source 0 and
     * "longpressbutton" for any other value, so 1, 2 or -1 all count as long press.
     */
    public static final int SOURCE_LONGPRESSBUTTON = 1;
    public static final int SOURCE_TRANSLATIONSHORTCUT = 0;
    public static final int TYPES_PRIVATECHAT = 0;
    public static final int TYPES_FIXEDGROUPCHAT = 1;

    public static final int SOURCE_COMMUNITYCHAT = 1;

    public static final int SOURCE_CONVERSATIONLIST = 0;

    /**
     * Reads the message-report switch held by SwitchManager. Of the report methods here, only
     * reportSendmessage consults it, so every other event is sent even when the switch is off.
     */
    public static boolean isMsgCanReport() {
        return SwitchManager.getInstance().getMsgReport() ? true : false;
    }


    // EventName：reportclick(点击举报数据接口)
    public static void reportReportClick(String reporteduid, String reportuid, long messageid) {
        try {
            // Values are stored as Object, so a long messageid is boxed as a Long rather than sent
            // as text.
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put(KEY_REPORTUID, reportuid);
            hashMap.put(KEY_REPORTEDUID, reporteduid);
            hashMap.put("messageid", messageid);

            reportDataKafka(EVENT_NAME_REPORTCLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：confirmreport(点击举报确认数据接口)
    public static void reportConfirmReport(String reporteduid, String reportuid, boolean confirmresult, long messageid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put(KEY_REPORTUID, reportuid);
            hashMap.put(KEY_REPORTEDUID, reporteduid);
            // The boolean becomes "success" or "fail" under the "confirmresult" key, not under
            // KEY_RESULT.
            hashMap.put("confirmresult", confirmresult ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            hashMap.put("messageid", messageid);

            reportDataKafka(EVENT_NAME_CONFIRMREPORT, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：cancelreport(点击举报取消数据接口)
    public static void reportCancelReport(String reporteduid, String reportuid, long messageid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put(KEY_REPORTUID, reportuid);
            hashMap.put(KEY_REPORTEDUID, reporteduid);
            hashMap.put("messageid", messageid);

            reportDataKafka(EVENT_NAME_CANCLEREPORT, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：sensitiveword(触发敏感词汇)
    public static void reportSensitiveWord(String uid, long messageid, String word, Conversation.ConversationType msgType, String receiveruid, String content) {
        // The Throwable catch also covers errors from the group lookup below. If getGroupInfo
        // returns null, the resulting NullPointerException is swallowed and no event is sent.
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put("uid", uid);
            hashMap.put("messageid", messageid);
            hashMap.put("word", word);
            hashMap.put("contenttype", "text");
            // Both fields default to "privatechat". Only a Group conversation changes them: types
            // becomes "groupchat", and groupchattype becomes the group's bizType, or "" when the
            // group has no groupTextVoiceLevelExtra.
            String types = VALUE_TYPES_PRIVATECHAT;
            String groupchattype = VALUE_TYPES_PRIVATECHAT;
            if (msgType == Conversation.ConversationType.Group) {
                types = "groupchat";
                // For group messages, receiveruid serves as the group id for the lookup. The false
                // argument is passed through as given.
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(receiveruid, false);
                groupchattype = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            }
            // The resolved types value is written under this exact key string.
            hashMap.put("tpyes", types);
            hashMap.put("groupchattype", groupchattype);
            hashMap.put("receiveruid", receiveruid);
            hashMap.put("content", content);

            reportDataKafka(EVENT_NAME_SENSITIVEWORD, hashMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // EventName：shareclick(分享点击)
    public static void reportShareClick(String uid, long messageid, String contentname) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put("uid", uid);
            hashMap.put("messageid", messageid);
            // Both null and "" are sent as "", so the key is present with a non-null value.
            hashMap.put("contentname", TextUtils.isEmpty(contentname) ? "" : contentname);

            reportDataKafka(EVENT_NAME_SHARECLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：usersettingclick(用户设置)
    public static void reportUserSettingClick(String uid, int type, int switchEnable) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put("uid", uid);
            String value = "";
            // Maps the numeric setting type to a name; for example, type 3 sends "push". Any type
            // outside 1 to 6 leaves value as "", and the event is still reported. switchEnable is
            // sent as the raw int.
            switch (type) {
                case 1:
                    value = "autotranslation";
                    break;
                case 2:
                    value = "autoplayvoice";
                    break;
                case 3:
                    value = "push";
                    break;
                case 4:
                    value = "viplevel";
                    break;
                case 5:
                    value = "vipavatar";
                    break;
                case 6:
                    value = "vipchatter";
                    break;
            }
            hashMap.put("type", value);
            hashMap.put("switch", switchEnable);

            reportDataKafka(EVENT_NAME_USERSETTINGCLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：translateclick(翻译点击)
    public static void reportTranslateclick(int source, long messageid, String uid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put(KEY_SOURCE, source == 0 ? "translationshortcut" : "longpressbutton");
            hashMap.put("messageid", messageid);
            hashMap.put("uid", uid);

            reportDataKafka(EVENT_NAME_TRANSLATECLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：removedbottonclick(移除群成员)
    public static void reportRemovedbottonClick(String removeduid, String blackuid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            // blackuid is written under "addblackuid", the same key the blacklist events use for
            // their second uid.
            hashMap.put("removeduid", removeduid);
            hashMap.put("addblackuid", blackuid);

            reportDataKafka(EVENT_NAME_REMOVEDBOTTONCLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：addblacklistclick(加入黑名单)
    public static void reportAddblacklistclick(String blackuid, String addblackuid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            // The same two keys, "blackeneduid" and "addblackuid", are shared by the add, confirm
            // and cancel blacklist events.
            hashMap.put("blackeneduid", blackuid);
            hashMap.put("addblackuid", addblackuid);

            reportDataKafka(EVENT_NAME_ADDBLACKLISTCLICK, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：confirmblacklisted(确认加入黑名单)
    public static void reportConfirmblacklisted(boolean success, String blackuid, String addblackuid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            // These literals equal VALUE_RESULT_SUCCESS and VALUE_RESULT_FAIL.
            hashMap.put("confirmresult", success ? "success" : "fail");
            hashMap.put("blackeneduid", blackuid);
            hashMap.put("addblackuid", addblackuid);

            reportDataKafka(EVENT_NAME_COMFIRMBLACKLISTED, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：cancleblacklisted(取消加入黑名单)
    public static void reportCancleblackListed(String blackuid, String addblackuid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put("blackeneduid", blackuid);
            hashMap.put("addblackuid", addblackuid);

            reportDataKafka(EVENT_NAME_CANCLEBLACKLISTED, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：removedblacklist (移除黑名单)
    public static void reportRemovedblackList(String addblackuid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put("addblackuid", addblackuid);

            reportDataKafka(EVENT_NAME_REMOVEDBLACKLIST, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EventName：userauthentication(用户认证)
    public static void reportUserAuthentication(boolean success, String uid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            hashMap.put(KEY_RESULT, success ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            hashMap.put("uid", uid);

            reportDataKafka(EVENT_NAME_USERAUTHENTICATION, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // EventName：longconnection(长连接响应数据)
    public static void reportLongconnection(int state, int statusCode, long sendtime, String conversationUid) {
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
            // Any code not matched below stays "connectfail", for example 0 or -7. Example:
            // statusCode -5 sends "tokenincorrect" and statusCode 1 sends "connected".
            String status = "connectfail";
            if (statusCode == 1) {
                status = "connected";
            } else if (statusCode == -2) {
                status = "disconnect";
            } else if (statusCode == -1) {
                status = "unconnected";
            } else if (statusCode == -3) {
                status = "rejected";
            } else if (statusCode == -5) {
                status = "tokenincorrect";
            } else if (statusCode == -6) {
                status = "secretkeymismaych";
            } else if (statusCode == -4) {
                status = "severdown";
            }
            hashMap.put(KEY_STATUS, status);
            hashMap.put(KEY_SENDTIME, sendtime);
            // sendtime comes from the caller, while receivtime is this method's own wall-clock
            // time in epoch milliseconds, so the two together span the connection response.
            hashMap.put(KEY_RECEIVTIME, System.currentTimeMillis());
            hashMap.put("uid", conversationUid);

            reportDataKafka(EVENT_NAME_LONGCONNECTION, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // EventName：sendmessage(发送消息)
    public static void reportSendmessage(boolean isResend, Conversation.ConversationType conversationType, long messageid,
                                         long sendTime, long receivTime, int statusCode, String targetuid,
                                         String uid, int type, String contentname) {
        // Returns before building anything when the switch is off, so there is no group lookup and
        // no event.
        if(!isMsgCanReport()){
            return;
        }
        try {
            HashMap<String , Object> hashMap = new HashMap<>();
//            longpressbutton	长按按钮
//            sendbotton	发送按钮
//            keyboardbotton	键盘上的按钮（发送按钮）
            hashMap.put(KEY_SOURCE, VALUE_SOURCE_SENDBOTTON);
            // Written as Integer 1 or 0, not as the VALUE_ISRESEND string constants.
            hashMap.put(KEY_ISRESEND, isResend ? 1 : 0);
            // Only Single counts as private. Every other conversation type, including a null one,
            // is reported as "groupchat".
            hashMap.put(KEY_TYPES, conversationType == Conversation.ConversationType.Single ? VALUE_TYPES_PRIVATECHAT : "groupchat");
            // The same messageid is written under both resendmessageid and messageid, whether or
            // not isResend is set.
            hashMap.put(KEY_RESENDMESSAGEID, messageid);
            hashMap.put("messageid", messageid);
            hashMap.put(KEY_SENDTIME, sendTime);
            hashMap.put(KEY_RECEIVTIME, receivTime);
            hashMap.put(KEY_RESULT, statusCode);
            hashMap.put("targetuid", targetuid);
            hashMap.put("uid", uid);
            // Maps type 1 to "text", 2 to "voice" and 1003 to "share". Any other type, such as 3,
            // sends "".
            hashMap.put("contenttype", type == 1 ? "text" : type == 2 ? "voice" : type == 1003 ? "share" : "");
            String groupchattype = VALUE_TYPES_PRIVATECHAT;
            if (conversationType == Conversation.ConversationType.Group) {
                // targetuid is used as the group id. If the lookup throws or returns null, the
                // exception is caught below and this send event is lost.
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetuid, false);
                groupchattype = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            }
            hashMap.put("groupchattype", groupchattype);
            // The contentname key is always sent empty. The caller's contentname argument goes
            // under "content" instead.
            hashMap.put("contentname", "");
            hashMap.put("content", contentname);
            reportDataKafka(EVENT_NAME_SENDMESSAGE, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The single exit for every event here, so each event is published under TOPIC with its own
     * event name.
     */
    private static void reportDataKafka(String eventName, Map<String, Object> hashMap) {
        ReportProvider.reportBusinessDataToKafka(TOPIC, eventName, hashMap);
    }

}

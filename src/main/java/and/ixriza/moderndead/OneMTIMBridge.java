/*
 * Receives reflective calls that Unity makes through OneMTSDKUnityBridge and forwards them to the
 * IM SDK. It also holds a static SDK callback that turns IM events into maps sent back to Unity
 * under the OneMTSDKCallback.IM codes. The callback reaches the SDK only in u3d_initIMSDK, so
 * Unity receives no IM events until that call has run. UI operations are posted to the ChatManager
 * main handler and cast the game activity to FragmentActivity. Every u3d_ method returns null, so
 * the reply to Unity carries only a code and never a result.
 */
package and.ixriza.moderndead;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM Sdk Bridge.
 * Java客户端和Unity的桥接。
 */
public class OneMTIMBridge {
    // ----------------------SDK初始化和更新------------------------
    /**
     * 初始化IM SDK
     * @return Object
     */
    @MainThread
    Object u3d_initIMSDK() {
        // Errors are printed and swallowed, and the empty onComplete and onFailure handlers pass
        // nothing on. Unity therefore gets code Success even when initialisation fails.
        try {
            //初始化IM SDK
            OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onFailure(String code, String message) {

                }
            }, callback);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    

    //----------------IM SDK回调
    private static OneMTIMSDK.IMCallback callback = new OneMTIMSDK.IMCallback() {

        // A single static instance is shared by every bridge object, since UnityNativeMethod
        // creates a new bridge per call.
        @Override
        public void onLatestMessage(JSONObject result) {
            try {
                // "message" is mandatory: if it is missing, getJSONObject throws, the catch prints
                // it, and Unity gets nothing. The other fields fall back to "", 0 or false.
                JSONObject msg = result.getJSONObject("message");
                String targetId = "";
                if (msg.has("targetId")) {
                    targetId = msg.getString("targetId");
                }
                int chatUIType = 0;
                if (msg.has("chatUIType")) {
                    chatUIType = msg.getInt("chatUIType");
                }
                String content = "";
                if (msg.has("content")) {
                    content = msg.getString("content");
                }
                String name = "";
                if (msg.has("name")) {
                    name = msg.getString("name");
                }
                boolean needClear = false;
                if (result.has("needClear")) {
                    // needClear is read from the outer result object, not from the nested message.
                    needClear = result.getBoolean("needClear");
                }
                // 回调U3D
                HashMap<String, Object> map = new HashMap<String, Object>(5);
                map.put("targetId", targetId);
                map.put("chatUIType", chatUIType);
                map.put("content", content);
                map.put("name", name);
                map.put("needClear", needClear);
                // Gson turns this into
                // {"method_name":1303,"method_params":{"targetId":...,"chatUIType":...,"content":...,"name":...,"needClear":...}}.
                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnLatestMessagesCallback, map);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageItemClick(JSONObject jsonObject) {
            try {
                String content = "";
                if (jsonObject.has("content")) {
                    content = jsonObject.getString("content");
                }
                HashMap<String, Object> map = new HashMap<String, Object>(1);
                map.put("content", content);
                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnDidSelectMessageItemCallback, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onParseMsgContent(JSONObject jsonObject) {
            try {
                String content = "";
                if (jsonObject.has("content")) {
                    content = jsonObject.getString("content");
                }
                String messageUid = "";
                if (jsonObject.has("messageUid")) {
                    messageUid = jsonObject.getString("messageUid");
                }
                HashMap<String, Object> map = new HashMap<String, Object>(2);
                map.put("content", content);
                // The SDK's messageUid is renamed to messageId. Unity echoes it back to
                // u3d_parsedMessageContent, which splits it at the last underscore.
                map.put("messageId", messageUid);
                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnParseMessageContentCallback, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPortraitClick(JSONObject jsonObject) {
            try {
                String gameUid = "";
                if (jsonObject.has("gameUid")) {
                    gameUid = jsonObject.getString("gameUid");
                }
                String serverId = "";
                if (jsonObject.has("serverId")) {
                    serverId = jsonObject.getString("serverId");
                }
                HashMap<String, Object> map = new HashMap<String, Object>(2, 1.0F);
                map.put("gameUid", gameUid);
                map.put("serverId", serverId);
                // Missing gameUid or serverId are sent as empty strings rather than left out.
                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnPortraitCallback, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUIChanged(final boolean visible) {
            HashMap<String, Object> map = new HashMap<String, Object>(1);
            map.put("visible", visible);
            // No JSON is parsed here, so this handler needs no JSONException handling.
            OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnUIChangedCallback, map);
        }

        @Override
        public void onUnreadMessageCount(JSONObject jsonObject) {
            try {
                int count = 0;
                if (jsonObject.has("count")) {
                    count = jsonObject.getInt("count");
                }
                HashMap<String, Object> map = new HashMap<String, Object>(1);
                map.put("count", count);
                // A missing count is reported as 0, which cannot be told apart from a real count
                // of zero.
                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnUnreadMessageCountCallback, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // ------------------------首页功能-------------------------------

    /**
     * 进入默认聊天界面
     */
    Object u3d_startChatUI() {
        try {
            // The try covers only the posting. Anything thrown inside run(), such as the
            // FragmentActivity cast failing, happens later on the handler's thread, outside this
            // catch.
            ChatManager.Instance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(), bundle);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据type和targetId进入详细聊天界面
     * @param jsonObject 参数对象
     * @return Object
     */
    Object u3d_startDetailChatUI(JSONObject jsonObject) {
        try {
            int type = 0;
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type");
            }
            String targetId = "";
            if (jsonObject.has("targetId")) {
                targetId = jsonObject.getString("targetId");
            }
            // The type is passed as its decimal string, so a missing "type" becomes "0", and a
            // missing targetId becomes "".
            IMLuaBridgeProxy.chatTargetId(String.valueOf(type), targetId, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 进入聊天界面的时候展示是否需要黑色背景
     * @param jsonObject 参数
     * @return Object
     */
    Object u3d_setShowBlackSwitch(JSONObject jsonObject) {
        try {
            // "isShow" is required: getBoolean throws when it is absent, the exception is printed,
            // and the setting stays unchanged.
            OneMTIMSDK.setShowBlackSwitch(jsonObject.getBoolean("isShow"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置模糊半径
     * @param jsonObject 参数
     * @return Object
     */
    Object u3d_setBlurRadius(JSONObject jsonObject) {
        try {
            // The JSON double is narrowed to float, so very precise values lose digits.
            float radius = (float) jsonObject.getDouble("radius");
            OneMTIMSDK.setBlurRadius(radius);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置背景Alpha
     * @param jsonObject 参数
     * @return Object
     */
    Object u3d_setAlpha(JSONObject jsonObject) {
        try {
            float alpha = (float) jsonObject.getDouble("alpha");
            OneMTIMSDK.setAlpha(alpha);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置悬浮按钮的展开开关是否显示
     * @param jsonObject 参数
     * @return Object
     */
    Object u3d_setShowExpandSwitch(JSONObject jsonObject) {
        try {
            OneMTIMSDK.setShowExpandSwitch(jsonObject.getBoolean("isShow"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把游戏端解析后的消息内容回传给IM SDK，messageId格式为"uid_时间戳"
     * @param jsonObject 参数
     * @return Object
     */
    Object u3d_parsedMessageContent(JSONObject jsonObject) {
        try {
            String key = "";
            if (jsonObject.has("messageId")) {
                key = jsonObject.getString("messageId");
            }

            String content = "";
            if (jsonObject.has("showContent")) {
                content = jsonObject.getString("showContent");
            }
            // Both values must be non-empty, or the call returns without notifying the SDK.
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            // Splits at the last underscore, so ids whose uid contains underscores still work:
            // "u_12_345" gives uid "u_12" and timeStamp 345. With no underscore, index is -1,
            // substring throws, and the exception is printed.
            int index = key.lastIndexOf("_");
            String uid = key.substring(0, index);
            long timeStamp = Long.parseLong(key.substring(index + 1));
            OneMTIMSDK.parseMsgContentCallBack(uid, timeStamp, content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开分享选择列表
     * @return Object
     */
    Object u3d_shareChatUI() {
        // Here the try sits inside run(), so failures on the handler thread are caught too.
        ChatManager.Instance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
                    Bundle bundle = new Bundle();
                    // A binder stub receives the share result as a JSON string. Both "targetId"
                    // and "type" are required, or nothing is sent to Unity.
                    IShareMessageCallBack.Stub callback = new IShareMessageCallBack.Stub(){
                        // 继承自定义接口回调的接口，实现其函数体，如下所示；
                        @Override
                        public void gameUid(String s) throws RemoteException {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                HashMap<String, Object> map = new HashMap<String, Object>(2);
                                map.put("targetId", jsonObject.getString("targetId"));
                                map.put("type", jsonObject.getInt("type"));
                                OneMTSDKUnityBridge.nativeCallbackUnity(OneMTSDKCallback.IM.OnShareCompletedCallback, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    CallBack callbacka = new CallBack(callback);
                    // The stub is wrapped in the Parcelable CallBack so it can travel in the
                    // fragment's arguments under the "callback" key.
                    bundle.putParcelable("callback", callbacka);
                    IMIntentUtil.startShareSelectListFragment(activity, bundle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }

    /**
     * 临时关闭掉聊天界面的显示
     * @return Object
     */
    Object u3d_hideChatUIWithAnimated(JSONObject jsonObject) {
        // UnityNativeMethod looks up a JSONObject-taking method only when method_params is
        // present. Unity must therefore include method_params, even as an empty object, or the
        // lookup fails with MethodNameNoFound. The same holds for u3d_startChatUIWithAnimated.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        return null;
    }

    /**
     * 把之前临时关闭的聊天界面重新打开
     * @return Object
     */
    Object u3d_startChatUIWithAnimated(JSONObject jsonObject) {
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        return null;
    }

    /**
     * 销毁所有聊天相关UI
     * @return Object
     */
    Object u3d_destroyChatUI() {
        // Unlike the hide and show pair, this takes no parameter, so Unity must call it without
        // method_params.
        ChatManager.Instance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}

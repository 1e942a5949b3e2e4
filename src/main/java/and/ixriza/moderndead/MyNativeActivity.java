/*
 * Bridges a Unity game and a native SDK. Unity sends a JSON string naming a method in
 * "method_name" to UnityCall, which looks the name up in _innerFuncMap and runs the matching
 * handler with the whole JSON object as its arguments. Handlers read their fields and pass them to
 * account, payment, report, support and terms calls, posting some UI calls to the activity's UI
 * thread. Replies arrive later through SDK callbacks: success is wrapped by CallUnity and failure
 * by CallUnityException, and both are sent to the SDKManager GameObject. Some replies exist only
 * after a setup request, since initPayment wires up the purchase and BGM callbacks and gameOnline
 * registers the unread-FAQ listener.
 */
package and.ixriza.moderndead;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaCommunity;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.terms.IxriZaTerms;
import com.ixriza.sdk.terms.ResultCallback;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three SDK listener interfaces so that an instance can be handed to SDK calls as the
 * callback object, as gameOnline and showPolicyTerms do. Each interface method builds a small JSON
 * result and forwards it to Unity under a CB_ tag.
 */
public class MyNativeActivity implements OnUserCallbackListener, ResultCallback, OnFAQUnreadMessageCountListener {

    /**
     * Maps each accepted method_name string to the handler of the same name. The constructor fills
     * it once with 37 entries, and afterwards only UnityCall reads it. A public handler with no
     * entry here cannot be reached from Unity. A name Unity spells differently from its key is
     * reported as "methodName is invalid".
     */
    Map<String, NativeInnerFunc> _innerFuncMap;

    /**
     * Gives every handler one signature that takes the full request object and may throw. A
     * JSONException from a missing or mistyped field therefore propagates to UnityCall's catch and
     * is reported to Unity instead of escaping the bridge.
     */
    @FunctionalInterface
    private interface NativeInnerFunc {
       public void CallFunc(JSONObject p_jsonobject) throws Exception;
    }

    MyNativeActivity() {
        // Each key is the exact Java method name, so the method_name Unity sends is the handler's
        // own name. Each anonymous class only forwards the request object.
        _innerFuncMap = new HashMap<>();
        _innerFuncMap.put("getSystemLanguage",                   new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { getSystemLanguage(jo); } });
        _innerFuncMap.put("setGameLanguage",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { setGameLanguage(jo); } });
        _innerFuncMap.put("setGameVersion",                      new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { setGameVersion(jo); } });
        _innerFuncMap.put("updateGamePlayer",                    new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { updateGamePlayer(jo); } });
        _innerFuncMap.put("gameOnline",                          new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { gameOnline(jo); } });
        _innerFuncMap.put("gameReline",                          new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { gameReline(jo); } });
        _innerFuncMap.put("gameOffline",                         new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { gameOffline(jo); } });
        _innerFuncMap.put("login",                               new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { login(jo); } });
        _innerFuncMap.put("showUserCenter",                      new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showUserCenter(jo); } });
        _innerFuncMap.put("showFAQ",                             new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showFAQ(jo); } });
        _innerFuncMap.put("showCommunity",                       new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showCommunity(jo); } });
        _innerFuncMap.put("showQuestionNaireView",               new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showQuestionNaireView(jo); } });
        _innerFuncMap.put("showH5Page",                          new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showH5Page(jo); } });
        _innerFuncMap.put("showPolicyTerms",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showPolicyTerms(jo); } });
        _innerFuncMap.put("hidePolicyTerms",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { hidePolicyTerms(jo); } });
        _innerFuncMap.put("reportCustom",                        new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportCustom(jo); } });
        _innerFuncMap.put("logEvent",                            new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { logEvent(jo); } });
        _innerFuncMap.put("logError",                            new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { logError(jo); } });
        _innerFuncMap.put("logClient",                           new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { logClient(jo); } });
        _innerFuncMap.put("reportLevelUp",                       new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportLevelUp(jo); } });
        _innerFuncMap.put("reportPay",                           new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportPay(jo); } });
        _innerFuncMap.put("reportFinishGuide",                   new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportFinishGuide(jo); } });
        _innerFuncMap.put("reportStartCheckOut",                 new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportStartCheckOut(jo); } });
        _innerFuncMap.put("reportCancelPay",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportCancelPay(jo); } });
        _innerFuncMap.put("reportJoinGroup",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportJoinGroup(jo); } });
        _innerFuncMap.put("reportAlliance",                      new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportAlliance(jo); } });
        _innerFuncMap.put("reportPvp",                           new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportPvp(jo); } });
        _innerFuncMap.put("reportEnterGameStore",                new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportEnterGameStore(jo); } });
        _innerFuncMap.put("reportEnterGiftBagStore",             new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportEnterGiftBagStore(jo); } });
        _innerFuncMap.put("reportGetGift",                       new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportGetGift(jo); } });
        _innerFuncMap.put("reportConsumerGold",                  new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportConsumerGold(jo); } });
        _innerFuncMap.put("reportAddToCart",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { reportAddToCart(jo); } });
        _innerFuncMap.put("showBindAccount",                     new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { showBindAccount(jo); } });
        _innerFuncMap.put("initPayment",                         new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { initPayment(jo); } });
        _innerFuncMap.put("requestProductList",                  new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { requestProductList(jo); } });
        _innerFuncMap.put("purchase",                            new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { purchase(jo); } });
        _innerFuncMap.put("restoreTransaction",                  new NativeInnerFunc(){ public void CallFunc(JSONObject jo) throws Exception { restoreTransaction(jo); } });
    }

    /**
     * Sends {"method_name": tag, "result": object} as a string to the SDKCallBack method of the
     * GameObject named SDKManager. The tag is a reply name such as CB_Login or CB_Purchase, not
     * the name of the request that caused it.
     */
    public void CallUnity(String method_name, JSONObject result){
        JSONObject jo_data = new JSONObject();
        try {
            jo_data.put("method_name", method_name);
            jo_data.put("result", result);
        }
        catch (JSONException e) {
            // When building the envelope fails, the error is reported through CallUnityException
            // first, and execution then continues to send whatever the envelope holds.
            CallUnityException(method_name, UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
        String param = jo_data.toString();

        UnityPlayerActivity.TestLog("MyNativeActivity.CallUnity", param);
        UnityPlayer.UnitySendMessage("SDKManager", "SDKCallBack", param);
    }

    /**
     * Uses the same envelope shape with "exceptionMsg" in place of "result" and sends it to
     * SDKCallBackException. Here method_name is the handler or callback where the failure
     * happened, for example "purchase" or "onUserLoginSuccess", so Unity can match a failure to
     * its request.
     */
    public void CallUnityException(String method_name, String exceptionMsg) {
        JSONObject jo_data = new JSONObject();
        try{
            jo_data.put("method_name", method_name);
            jo_data.put("exceptionMsg", exceptionMsg);
        }
        catch (JSONException e){
            // On a JSON error, the plain stack-trace text, which is not JSON, is sent to
            // SDKCallBackException, and the code then goes on to the normal send below as well.
            String tmpStr = UnityPlayerActivity.GetExceptionStackTraceStr(e);
            UnityPlayerActivity.TestLog("MyNativeActivity.CallUnityException", tmpStr);
            UnityPlayer.UnitySendMessage("SDKManager", "SDKCallBackException", tmpStr);
        }
        String param = jo_data.toString();
        UnityPlayerActivity.TestLog("MyNativeActivity.CallUnityException", param);
        UnityPlayer.UnitySendMessage("SDKManager", "SDKCallBackException", param);
    }

    /**
     * Entry point for Unity requests such as {"method_name":"reportPay","price":"4.99"}, where
     * every key other than method_name is an argument for the handler. A null or empty string is
     * ignored and produces no reply. Handlers run on the calling thread. Exceptions they throw
     * synchronously are caught here, but exceptions thrown later inside a posted Runnable or an
     * SDK callback are not.
     */
    public void UnityCall(String p_param) {
        UnityPlayerActivity.TestLog("MyNativeActivity.UnityCall", p_param);
        if (p_param != null && p_param.length() > 0){
            JSONObject jo = null;
            String methodName = null;
            try {
                // Input that is not valid JSON, or has no method_name, throws before methodName is
                // assigned. The catch then reports it under the label "methodName is null".
                jo = new JSONObject(p_param);
                methodName = jo.getString("method_name");

                // An unknown name does not throw. It is reported under the unknown name itself
                // with the message "methodName is invalid".
                if (_innerFuncMap.containsKey(methodName)) {
                    _innerFuncMap.get(methodName).CallFunc(jo);
                } else {
                    CallUnityException(methodName, "methodName is invalid");
                }
            } catch (Exception e) {
                // Handler exceptions are reported under the requested method name, so for example
                // a missing "price" in reportPay arrives at Unity labelled "reportPay".
                methodName = (methodName == null) ? ("methodName is null") : (methodName);
                CallUnityException(methodName, UnityPlayerActivity.GetExceptionStackTraceStr(e));
            }
        }
    }

    public void gameOffline(JSONObject p_jsonobject) throws Exception {
        OneMTSDK.gameOffline();
    }
    public void gameOnline(JSONObject p_jsonobject) throws Exception {
        // All five keys are read with getString before the call runs, so one missing key aborts
        // the request before gameOnline runs and before the listener is registered.
        OneMTSDK.gameOnline(p_jsonobject.getString("playerName"), p_jsonobject.getString("playerId"), p_jsonobject.getString("serverId"), p_jsonobject.getString("playerVipLevel"), p_jsonobject.getString("version"));
        // This is the only place in this class that registers for unread FAQ counts.
        // CB_Unread_Message_Count_Received can therefore arrive only after a gameOnline request
        // has succeeded.
        OneMTFAQ.setUnreadMessageListener(this);
    }
    public void gameReline(JSONObject p_jsonobject) throws Exception {
        OneMTSDK.gameReline();
    }

    /**
     * Ignores the request fields and replies with CB_GetSystemLanguage, carrying the static
     * MyApplication.SystemLanguage value. Its own catch reports failures under
     * "getSystemLanguage", so nothing propagates to UnityCall.
     */
    public void getSystemLanguage(JSONObject p_jsonobject) throws Exception {
        try {
            JSONObject jo_result = new JSONObject();
            jo_result.put("systemLanguage", MyApplication.SystemLanguage);

            CallUnity("CB_GetSystemLanguage", jo_result);
        } catch (Exception e) {
            CallUnityException("getSystemLanguage", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    public void hidePolicyTerms(JSONObject p_jsonobject) throws Exception {
        IxriZaTerms.hidePolicyTerms();
    }

    public void initPayment(JSONObject p_jsonobject) throws Exception {
        // "isReview" is required and must be a JSON boolean or the string "true" or "false". The
        // same flag is set on both IxriZaPayment and OneMTSDK before init runs.
        boolean isReview = p_jsonobject.getBoolean("isReview");
        UnityPlayerActivity.TestLog("MyNativeActivity.initPayment isReview = ", String.valueOf(isReview));
        IxriZaPayment.setGameReviewing(isReview);
        OneMTSDK.setGameReviewing(isReview);

        // This callback is the only source of CB_Purchase, so purchase results reach Unity only
        // once initPayment has run. The reply carries the raw status int and errorMsg without
        // interpreting them. A failure while building it is reported under "purchase".
        IxriZaPayment.init(2, UnityPlayerActivity.Instance, new IxriZaPayment.PurchaseCallback() {
            @Override
            public void onComplete(int status, String errorMsg) {
                try {
                    JSONObject jo_result = new JSONObject();
                    jo_result.put("status", status);
                    jo_result.put("errorMsg", errorMsg);
                    CallUnity("CB_Purchase", jo_result);
                } catch (Exception e) {
                    CallUnityException("purchase", UnityPlayerActivity.GetExceptionStackTraceStr(e));
                }
            }
            @Override
            public void onInit() {
            }
        });

        // The BGM callback sends bgmState as "pause" or "Resume", with different capitalisation,
        // so Unity must compare against those exact strings.
        IxriZaSupport.registerGameBgmCallback(new GameBgmCallback() {
            @Override
            public void onPause() {
                try {
                    JSONObject jo_result = new JSONObject();
                    jo_result.put("bgmState", "pause");
                    CallUnity("CB_GameBGMChange", jo_result);
                } catch (Exception e) {
                    CallUnityException("GameBgmCallback", UnityPlayerActivity.GetExceptionStackTraceStr(e));
                }
            }
            @Override
            public void onResume() {
                try {
                    JSONObject jo_result = new JSONObject();
                    jo_result.put("bgmState", "Resume");
                    CallUnity("CB_GameBGMChange", jo_result);
                } catch (Exception e) {
                    CallUnityException("GameBgmCallback", UnityPlayerActivity.GetExceptionStackTraceStr(e));
                }
            }
        });
    }

    /**
     * Turns paramJsonStr, a JSON object encoded as a string inside the request, into a map that
     * keeps each value's JSON type. For example, {"a":1,"b":"","c":true} gives a the number 1, b
     * an empty string and c true. Unlike logEvent, empty-string values are kept here, and only
     * empty keys are skipped.
     */
    public void logClient(JSONObject p_jsonobject) throws Exception {
        String eventName = p_jsonobject.getString("eventName");
        String paramJsonStr = p_jsonobject.getString("paramJsonStr");

        Map<String,Object> maps = new HashMap<>();
        // An empty paramJsonStr skips parsing and sends an empty map. The key must still be
        // present, because getString throws when it is missing.
        if (!paramJsonStr.isEmpty()){
            JSONObject jo_paramObj = new JSONObject(paramJsonStr);
            Iterator<String> iterator = jo_paramObj.keys();
            while (iterator.hasNext()) {
                String key =iterator.next().toString();
                Object value = jo_paramObj.get(key);
                if (!key.isEmpty() && value != null){ maps.put(key, value); }
            }
        }

        IxriZaReport.logClient(eventName, maps);
    }

    public void logError(JSONObject p_jsonobject) throws Exception {
        // Both errorName and errorMsg are required, and they are passed through unchanged.
        IxriZaReport.logError(p_jsonobject.getString("errorName"), p_jsonobject.getString("errorMsg"));
    }

    /**
     * Parses paramJsonStr the same way as logClient, but turns every value into a string and skips
     * empty ones. For example, {"a":1,"b":"","c":true} gives {"a":"1","c":"true"}. A JSON null
     * becomes the text "null" and is kept, and a nested object or array becomes its JSON text.
     */
    public void logEvent(JSONObject p_jsonobject) throws Exception {
        String eventName = p_jsonobject.getString("eventName");
        String paramJsonStr = p_jsonobject.getString("paramJsonStr");

        Map<String,String> maps = new HashMap<>();
        if (!paramJsonStr.isEmpty()){
            JSONObject jo_paramObj = new JSONObject(paramJsonStr);
            Iterator<String> iterator = jo_paramObj.keys();
            while (iterator.hasNext()) {
                String key =iterator.next().toString();
                String value = jo_paramObj.get(key).toString();
                if (!key.isEmpty() && !value.isEmpty()){ maps.put(key, value); }
            }
        }

        IxriZaReport.logEvent(eventName, maps);
    }

    public void login(JSONObject p_jsonobject) throws Exception {
        // Posts the login to the UI thread and returns without any reply. Unity learns the outcome
        // only through CB_Login or CB_Login_Failed, which the listener methods below send.
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                IxriZaAccount.login(UnityPlayerActivity.Instance);
            }
        });
    }

    /**
     * Called when the terms dialog opened by showPolicyTerms is accepted. isSuccess is sent as the
     * string "true", not as a JSON boolean.
     */
    public void onAccept() {
        try {
            JSONObject jo_result = new JSONObject();
            jo_result.put("isSuccess", "true");

            CallUnity("CB_ShowPolicyTerms", jo_result);
        } catch (Exception e) {
            CallUnityException("onAccept", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Refusal uses the same CB_ShowPolicyTerms tag as acceptance, with isSuccess as the string
     * "false", so Unity tells the two apart only by that string.
     */
    public void onRefuse() {
        try {
            JSONObject jo_result = new JSONObject();
            jo_result.put("isSuccess", "false");

            CallUnity("CB_ShowPolicyTerms", jo_result);
        } catch (Exception e) {
            CallUnityException("onRefuse", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Forwards the unread count as a JSON number, for example {"unreadMessageCount":3}.
     */
    public void onUnreadMessageCountReceived(int i) {
        try {
            JSONObject jo_result = new JSONObject();
            jo_result.put("unreadMessageCount", i);

            CallUnity("CB_Unread_Message_Count_Received", jo_result);
        } catch (Exception e) {
            CallUnityException("onUnreadMessageCountReceived", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Bind events and user-info changes are accepted, but nothing is forwarded to Unity.
     */
    public void onUserBound(int i) { }

    public void onUserInfoChanged(int i, IxriZaUserInfo ixriZaUserInfo) { }

    /**
     * Sends an empty result object, so Unity recognises a failure only by the CB_Login_Failed tag.
     */
    public void onUserLoginFailed() {
        try {
            JSONObject jo_result = new JSONObject();

            CallUnity("CB_Login_Failed", jo_result);
        } catch (Exception e) {
            CallUnityException("onUserLoginFailed", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Sends userId, originalId, authId and the SDK version under CB_Login. A null user info throws
     * inside the try and is reported under "onUserLoginSuccess" instead of CB_Login.
     */
    public void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo) {
        try {
            JSONObject jo_result = new JSONObject();
            jo_result.put("userId", ixriZaUserInfo.getUserId());
            jo_result.put("originalId", ixriZaUserInfo.getOriginalId());
            jo_result.put("authId", ixriZaUserInfo.getAuthId());
            jo_result.put("sdkVersion", OneMTSDK.getSdkVersion());

            CallUnity("CB_Login", jo_result);
        } catch (Exception e) {
            CallUnityException("onUserLoginSuccess", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Sends CB_Reload with an empty result object.
     */
    public void onUserReload() {
        try {
            JSONObject jo_result = new JSONObject();

            CallUnity("CB_Reload", jo_result);
        } catch (Exception e) {
            CallUnityException("onUserReload", UnityPlayerActivity.GetExceptionStackTraceStr(e));
        }
    }

    /**
     * Every key listed is required, and a missing one aborts before IxriZaPayment.purchase,
     * reported under "purchase". The keys are spelled "productQuantiy" and "goodQuantiy" and must
     * be sent that way. payChannel, level, vipLevel, pushId and productType go through getInt, so
     * they must be numbers or numeric strings.
     */
    public void purchase(JSONObject p_jsonobject) throws Exception {
        // The first block of logs reads every key once. A missing key therefore throws here,
        // before PayInfo is built and before any purchase starts.
        UnityPlayerActivity.TestLog("MyNativeActivity.purchase jo=================================", "");
        UnityPlayerActivity.TestLog("jo.productId = ", p_jsonobject.getString("productId"));
        UnityPlayerActivity.TestLog("jo.productQuantiy = ", p_jsonobject.getString("productQuantiy"));
        UnityPlayerActivity.TestLog("jo.paidAmount = ", p_jsonobject.getString("paidAmount"));
        UnityPlayerActivity.TestLog("jo.goodId = ", p_jsonobject.getString("goodId"));
        UnityPlayerActivity.TestLog("jo.goodQuantiy = ", p_jsonobject.getString("goodQuantiy"));
        UnityPlayerActivity.TestLog("jo.goodDetail = ", p_jsonobject.getString("goodDetail"));
        UnityPlayerActivity.TestLog("jo.goodAmount = ", p_jsonobject.getString("goodAmount"));
        UnityPlayerActivity.TestLog("jo.goodCurrency = ", p_jsonobject.getString("goodCurrency"));
        UnityPlayerActivity.TestLog("jo.orderCreated = ", p_jsonobject.getString("orderCreated"));
        UnityPlayerActivity.TestLog("jo.gameOrderSn = ", p_jsonobject.getString("gameOrderSn"));
        UnityPlayerActivity.TestLog("jo.gameUid = ", p_jsonobject.getString("gameUid"));
        UnityPlayerActivity.TestLog("jo.serverId = ", p_jsonobject.getString("serverId"));
        UnityPlayerActivity.TestLog("jo.zoneId = ", p_jsonobject.getString("zoneId"));
        UnityPlayerActivity.TestLog("jo.roleId = ", p_jsonobject.getString("roleId"));
        UnityPlayerActivity.TestLog("jo.paidCurrency = ", p_jsonobject.getString("paidCurrency"));
        UnityPlayerActivity.TestLog("jo.payChannel = ", String.valueOf(p_jsonobject.getInt("payChannel")));
        UnityPlayerActivity.TestLog("jo.extensionInfo = ", p_jsonobject.getString("extensionInfo"));
        UnityPlayerActivity.TestLog("jo.level = ", p_jsonobject.getString("level"));
        UnityPlayerActivity.TestLog("jo.vipLevel = ", p_jsonobject.getString("vipLevel"));
        UnityPlayerActivity.TestLog("jo.pushId = ", p_jsonobject.getString("pushId"));
        UnityPlayerActivity.TestLog("jo.productType = ", p_jsonobject.getString("productType"));

        // Copies the fields into PayInfo, mapping productQuantiy to setProductQuantity and
        // goodQuantiy to setGoodsQuantity. No reply is returned here; the result comes as
        // CB_Purchase through the callback passed to IxriZaPayment.init in initPayment.
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId(p_jsonobject.getString("productId")) ;
        payInfo.setProductQuantity(p_jsonobject.getString("productQuantiy"));
        payInfo.setPaidAmount(p_jsonobject.getString("paidAmount")) ;
        payInfo.setGoodsId(p_jsonobject.getString("goodId"));
        payInfo.setGoodsQuantity(p_jsonobject.getString("goodQuantiy"));
        payInfo.setGoodsDetail(p_jsonobject.getString("goodDetail"));
        payInfo.setGoodsAmount(p_jsonobject.getString("goodAmount"));
        payInfo.setGoodsCurrency(p_jsonobject.getString("goodCurrency"));
        payInfo.setOrderCreated(p_jsonobject.getString("orderCreated"));
        payInfo.setGameOrderSn(p_jsonobject.getString("gameOrderSn"));
        payInfo.setGameUid(p_jsonobject.getString("gameUid"));
        payInfo.setServerId(p_jsonobject.getString("serverId"));
        payInfo.setZoneId(p_jsonobject.getString("zoneId"));
        payInfo.setRoleId(p_jsonobject.getString("roleId"));
        payInfo.setPaidCurrency(p_jsonobject.getString("paidCurrency"));
        payInfo.setPayChannel(p_jsonobject.getInt("payChannel"));
        payInfo.setExtensionInfo(p_jsonobject.getString("extensionInfo"));
        payInfo.setLevel(p_jsonobject.getInt("level"));
        payInfo.setVipLevel(p_jsonobject.getInt("vipLevel"));
        payInfo.setPushId(p_jsonobject.getInt("pushId"));
        payInfo.setProductType(p_jsonobject.getInt("productType"));

        // The second block of logs reads the values back through PayInfo's getters, so it shows
        // them as PayInfo holds them after the setters ran.
        UnityPlayerActivity.TestLog("MyNativeActivity.purchase payInfo--------------------------------", "");
        UnityPlayerActivity.TestLog("payInfo.productId = ", payInfo.getProductId());
        UnityPlayerActivity.TestLog("payInfo.productQuantiy = ", String.valueOf(payInfo.getProductQuantity()));
        UnityPlayerActivity.TestLog("payInfo.paidAmount = ", payInfo.getPaidAmount());
        UnityPlayerActivity.TestLog("payInfo.goodId = ", String.valueOf(payInfo.getGoodsId()));
        UnityPlayerActivity.TestLog("payInfo.goodQuantiy = ", String.valueOf(payInfo.getGoodsQuantity()));
        UnityPlayerActivity.TestLog("payInfo.goodDetail = ", payInfo.getGoodsDetail());
        UnityPlayerActivity.TestLog("payInfo.goodAmount = ", payInfo.getGoodsAmount());
        UnityPlayerActivity.TestLog("payInfo.goodCurrency = ", payInfo.getGoodsCurrency());
        UnityPlayerActivity.TestLog("payInfo.orderCreated = ", String.valueOf(payInfo.getOrderCreated()));
        UnityPlayerActivity.TestLog("payInfo.gameOrderSn = ", payInfo.getGameOrderSn());
        UnityPlayerActivity.TestLog("payInfo.gameUid = ", payInfo.getGameUid());
        UnityPlayerActivity.TestLog("payInfo.serverId = ", String.valueOf(payInfo.getServerId()));
        UnityPlayerActivity.TestLog("payInfo.zoneId = ", String.valueOf(payInfo.getZoneId()));
        UnityPlayerActivity.TestLog("payInfo.roleId = ", String.valueOf(payInfo.getRoleId()));
        UnityPlayerActivity.TestLog("payInfo.paidCurrency = ", payInfo.getPaidCurrency());
        UnityPlayerActivity.TestLog("payInfo.payChannel = ", String.valueOf(payInfo.getPayChannel()));
        UnityPlayerActivity.TestLog("payInfo.extensionInfo = ", payInfo.getExtensionInfo());
        UnityPlayerActivity.TestLog("payInfo.level = ", String.valueOf(payInfo.getLevel()));
        UnityPlayerActivity.TestLog("payInfo.vipLevel = ", String.valueOf(payInfo.getVipLevel()));
        UnityPlayerActivity.TestLog("payInfo.pushId = ", String.valueOf(payInfo.getPushId()));
        UnityPlayerActivity.TestLog("payInfo.productType = ", String.valueOf(payInfo.getProductType()));

        IxriZaPayment.purchase(payInfo);
    }

    /**
     * This handler and the other report handlers with no arguments ignore the request. They take
     * the JSON object only to fit the NativeInnerFunc signature.
     */
    public void reportAddToCart(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportAddToCart();
    }
    public void reportAlliance(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportAlliance();
    }
    public void reportCancelPay(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportCancelPay();
    }
    public void reportConsumerGold(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportConsumerGold();
    }

    public void reportCustom(JSONObject p_jsonobject) throws Exception {
        // "eventName" and "paramJsonStr" are both required, even when paramJsonStr is empty.
        String eventName = p_jsonobject.getString("eventName");

        List<String> channels = new ArrayList<>();
        // The four target channels are fixed in code, and the request cannot choose or narrow
        // them.
        channels.add(IxriZaDataPlatform.IXRIZA.getName());
        channels.add(IxriZaDataPlatform.ADJUST.getName());
        channels.add(IxriZaDataPlatform.FACEBOOK.getName());
        channels.add(IxriZaDataPlatform.FIREBASE.getName());

        String paramJsonStr = p_jsonobject.getString("paramJsonStr");
        Map<String,String> maps = new HashMap<>();
        // Parameters are parsed as in logEvent: values become strings, and entries with an empty
        // key or an empty value are dropped.
        if (!paramJsonStr.isEmpty()){
            JSONObject jo_paramObj = new JSONObject(paramJsonStr);
            Iterator<String> iterator = jo_paramObj.keys();
            while (iterator.hasNext()) {
                String key =iterator.next().toString();
                String value = jo_paramObj.get(key).toString();
                if (!key.isEmpty() && !value.isEmpty()){ maps.put(key, value); }
            }
        }

        IxriZaReport.reportCustom(eventName, maps, channels);
    }

    public void reportEnterGameStore(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportEnterGameStore();
    }
    public void reportEnterGiftBagStore(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportEnterGiftBagStore();
    }
    public void reportFinishGuide(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportFinishGuide();
    }
    public void reportGetGift(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportGetGift();
    }
    public void reportJoinGroup(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportJoinGroup();
    }
    public void reportLevelUp(JSONObject p_jsonobject) throws Exception {
        // "level" is required and is passed through as a string.
        IxriZaReport.reportLevelUp(p_jsonobject.getString("level"));
    }
    public void reportPay(JSONObject p_jsonobject) throws Exception {
        // "price" is required and is passed through as a string.
        IxriZaReport.reportPay(p_jsonobject.getString("price"));
    }
    public void reportPvp(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportPvp();
    }
    public void reportStartCheckOut(JSONObject p_jsonobject) throws Exception {
        IxriZaReport.reportStartCheckOut();
    }

    public void requestProductList(JSONObject p_jsonobject) throws Exception {
        String productIdStr = p_jsonobject.getString("productIdStr");
        // Splits the comma-separated list without trimming. "a,b" gives ["a","b"], "a, b" gives
        // ["a"," b"], and "a,b," gives ["a","b"] because String.split drops trailing empty
        // strings. An empty productIdStr gives a single empty id.
        String[] productIdArr = productIdStr.split(",");
        List<String> productIdList = new ArrayList<>();
        Collections.addAll(productIdList, productIdArr);

        // The reply is asynchronous. When isSuccess is false or the list is null, nothing at all
        // is sent to Unity, not even an exception message.
        IxriZaPayment.requestProductList(productIdList, new IxriZaPayment.ProductCallback() {
            @Override
            public void onComplete(boolean isSuccess, List<ProductInfo> productInfos) {
                UnityPlayerActivity.TestLog("MyNativeActivity.requestProductList onComplete=================================", "");
                UnityPlayerActivity.TestLog("isSuccess = ", String.valueOf(isSuccess));
                if (!isSuccess) return;
                if (productInfos == null){
                    UnityPlayerActivity.TestLog("List<ProductInfo> = ", "null");
                    return;
                }
                UnityPlayerActivity.TestLog("List<ProductInfo>.size = ", String.valueOf(productInfos.size()));

                try {
                    JSONArray jsonArray = new JSONArray();
                    // Products are converted in list order, and each JSON entry holds productId,
                    // price, currency, title, displayPrice and type.
                    for (int i = 0; i < productInfos.size(); i++){
                        JSONObject jo_product = new JSONObject();

                        ProductInfo info = productInfos.get(i);
                        UnityPlayerActivity.TestLog("productId = ", info.getProductId());
                        UnityPlayerActivity.TestLog("price = ", info.getPrice());
                        UnityPlayerActivity.TestLog("currency = ", info.getCurrency());
                        UnityPlayerActivity.TestLog("title = ", info.getTitle());
                        UnityPlayerActivity.TestLog("displayPrice = ", info.getDisplayPrice());
                        UnityPlayerActivity.TestLog("type = ", String.valueOf(info.getType()));

                        jo_product.put("productId", info.getProductId());
                        jo_product.put("price", info.getPrice());
                        jo_product.put("currency", info.getCurrency());
                        jo_product.put("title", info.getTitle());
                        jo_product.put("displayPrice", info.getDisplayPrice());
                        jo_product.put("type", info.getType());

                        jsonArray.put(jo_product);

                        // send the products to Unity in batches of five
                        if (i % 5 == 4 || i == productInfos.size() - 1) {
                            // A batch is flushed after every fifth item and after the last one.
                            // With 12 products, sends happen at i=4, 9 and 11, producing three
                            // CB_RequestProductList messages of 5, 5 and 2 entries that Unity must
                            // merge. An empty list sends nothing.
                            JSONObject jo_result = new JSONObject();
                            jo_result.put("productList", jsonArray);
                            CallUnity("CB_RequestProductList", jo_result);
                            // A fresh array starts the next batch, so no product is sent twice.
                            jsonArray = new JSONArray();
                        }
                    }
                } catch (Exception e) {
                    // An exception partway through stops the remaining products, while the batches
                    // already sent stay delivered.
                    CallUnityException("requestProductList", UnityPlayerActivity.GetExceptionStackTraceStr(e));
                }
            }
        });
    }

    public void restoreTransaction(JSONObject p_jsonobject) throws Exception {
        IxriZaPayment.restoreTransaction();
    }

    public void setGameLanguage(JSONObject p_jsonobject) throws Exception {
        // langId is passed as an index to IxriZaLanguage.getLanguageByIndex and must be an integer.
        OneMTSDK.setGameLanguage(IxriZaLanguage.getLanguageByIndex(p_jsonobject.getInt("langId")));
    }

    public void setGameVersion(JSONObject p_jsonobject) throws Exception {
        // "version" is required and is passed through as a string.
        OneMTSDK.setGameVersion(p_jsonobject.getString("version"));
    }

    public void showBindAccount(JSONObject p_jsonobject) throws Exception {
        // Posted to the UI thread with no reply. This handler, showCommunity, showFAQ and
        // showUserCenter all follow this pattern and ignore the request fields.
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                IxriZaAccount.showBindAccountView(UnityPlayerActivity.Instance);
            }
        });
    }

    public void showCommunity(JSONObject p_jsonobject) throws Exception {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                IxriZaCommunity.showCommunity(UnityPlayerActivity.Instance);
            }
        });
    }

    public void showFAQ(JSONObject p_jsonobject) throws Exception {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                OneMTFAQ.showFAQ(UnityPlayerActivity.Instance);
            }
        });
    }

    public void showH5Page(JSONObject p_jsonobject) throws Exception {
        // Unlike the handlers that post to the UI thread, this one calls the SDK directly on the
        // calling thread. "url" is required.
        IxriZaSupport.showH5Page(p_jsonobject.getString("url"));
    }

    public void showPolicyTerms(JSONObject p_jsonobject) throws Exception {
        // Passes activity.mMyNativeActivity as the ResultCallback, so the accept or refuse result
        // is sent to Unity through that instance's onAccept or onRefuse.
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayerActivity activity = UnityPlayerActivity.Instance;
                IxriZaTerms.showPolicyTerms(activity, activity.mMyNativeActivity);
            }
        });
    }

    public void showQuestionNaireView(JSONObject p_jsonobject) throws Exception {
        // Also called directly on the calling thread, with the activity instance and the required
        // "url".
        IxriZaSupport.showQuestionnaireView(UnityPlayerActivity.Instance, p_jsonobject.getString("url"));
    }

    public void showUserCenter(JSONObject p_jsonobject) throws Exception {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                IxriZaAccount.showUserCenter(UnityPlayerActivity.Instance);
            }
        });
    }

    public void updateGamePlayer(JSONObject p_jsonobject) throws Exception {
        // playerName, playerId, serverId and sysPhoto are all required, and the fifth argument is
        // always an empty string.
        OneMTSDK.updateGamePlayer(p_jsonobject.getString("playerName"), p_jsonobject.getString("playerId"), p_jsonobject.getString("serverId"), p_jsonobject.getString("sysPhoto"), "");
    }
}

package com.ixriza.sdk.social.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.callback.im.IMCallback;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.IMProviderService;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's chat calls, through the chat module's service (ARouter): connect, close, open one
 * conversation ({"userName"}) or all. The page gets {"result": true}, or false with an error when
 * the chat module is not there.
 */
public class IMRequestHandler {
    private final JsResponseHandler mResponseHandler;
    private final IMCallback mCallback = new IMCallback() {
    };

    public IMRequestHandler(JsResponseHandler responseHandler) {
        this.mResponseHandler = responseHandler;
    }

    public void doRequest(String method, JsRequestDataWrapper dataWrapper) {
        IMProviderService imService = ARouterUtil.navigation(IMProviderService.class);
        if (imService == null) {
            respond(dataWrapper, false, "IM not available");
            return;
        }
        switch (method) {
            case "setUpIMConnectServer":
                imService.init(mCallback);
                break;
            case "closeIMConnectServer":
                imService.close();
                break;
            case "openIMSingleConversation": {
                JsonObject params = GsonUtil.parseToJsonObject(dataWrapper.getParams());
                JsonElement userName = params == null ? null : params.get("userName");
                if (userName == null || userName.isJsonNull()) {
                    respond(dataWrapper, false, "userName missing");
                    return;
                }
                imService.openSingleConversation(userName.getAsString(), mCallback);
                break;
            }
            case "openIMAllConversations":
                imService.openAllConversations();
                break;
            default:
                break;
        }
        respond(dataWrapper, true, "");
    }

    private void respond(JsRequestDataWrapper dataWrapper, boolean result, String error) {
        Map<String, Object> data = new HashMap<>();
        data.put("result", result);
        data.put("error", error);
        dataWrapper.setRspData(data);
        mResponseHandler.response(dataWrapper);
    }
}

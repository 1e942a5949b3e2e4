package com.ixriza.sdk.social.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's own logs, through the SDK logger: reportInfo ({"name", "data"}) as an info event,
 * reportError ({"name", "data"}) as an error. The page's trace id, when its screen has one, is
 * added as "traceId".
 */
public class ReportRequestHandler {
    private final JsResponseHandler mResponseHandler;
    private final String mTraceId;

    public ReportRequestHandler(JsResponseHandler responseHandler, String traceId) {
        this.mResponseHandler = responseHandler;
        this.mTraceId = traceId;
    }

    public void doRequest(String method, JsRequestDataWrapper dataWrapper) {
        JsonObject params = GsonUtil.parseToJsonObject(dataWrapper.getParams());
        JsonElement name = params == null ? null : params.get("name");
        if (name == null || name.isJsonNull()) {
            mResponseHandler.response(dataWrapper, "result", false);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        JsonElement fields = params.get("data");
        if (fields != null && fields.isJsonObject()) {
            data.putAll(GsonUtil.parseToMap(fields.getAsJsonObject()));
        }
        if (mTraceId != null) {
            data.put("traceId", mTraceId);
        }
        if ("reportError".equals(method)) {
            data.put("name", name.getAsString());
            IxriZaLogger.logError(null, data);
        } else {
            IxriZaLogger.logInfo(name.getAsString(), data);
        }
        mResponseHandler.response(dataWrapper, "result", true);
    }
}

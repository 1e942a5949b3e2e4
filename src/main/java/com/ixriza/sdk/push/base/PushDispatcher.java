/*
 * Routes an incoming push by its custom action to one of three handlers. Social actions are posted
 * on the default EventBus as a PushHandleEvent. The IM action passes its data to an
 * IMProviderService looked up through ARouterUtil. Any other action has its data parsed from JSON
 * and handed to the PushCallback registered on PushManager.
 */
package com.ixriza.sdk.push.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.IMProviderService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class PushDispatcher {

    static void dispatch(PushInfo.CustomInfo customInfo) {
        if (PushUtil.isSocialAction(customInfo.getAction())) {
            EventBus.getDefault().post(new PushHandleEvent(customInfo.getAction(), customInfo.getData()));
        } else if (PushUtil.isIMAction(customInfo.getAction())) {
            IMProviderService imProviderService = ARouterUtil.navigation(IMProviderService.class);
            if (imProviderService != null) {
                imProviderService.push(customInfo.getData());
            }
        } else {
            // Unmatched actions are dropped when no callback is registered; otherwise the data
            // string is parsed as a JSON object into a map.
            PushCallback pushCallback = PushManager.getInstance().getPushCallback();
            if (pushCallback != null) {
                Map content = new Gson().fromJson(customInfo.getData(),
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                pushCallback.onHandlePush(customInfo.getAction(), content);
            }
        }
    }

}

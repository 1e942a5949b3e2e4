/*
 * Module entry point, found through its ARouter path, that registers Firebase push with the push
 * manager during module setup. The sender id from the firebase config section is given to the
 * FireBasePush singleton before registration, so token fetches have a sender.
 */
package com.ixriza.sdk.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.push.base.PushManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_push_firebase/init")
public class PushFirebaseModuleService implements IModuleService {

    @Override
    public void init(Context context) {
        // 暂时不需要初始化
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SDKConfig.FirebaseConfig config = sdkConfig.firebase;
        // A missing firebase section or an empty pushSenderId is fatal: it is logged, then an
        // IllegalArgumentException stops module setup.
        if (config != null && !TextUtils.isEmpty(config.pushSenderId)) {
            FireBasePush instance = FireBasePush.getInstance();
            instance.init(config.pushSenderId);
            PushManager.getInstance().registerPushInstance(instance);
        } else {
            // Logging is wrapped so that a logger failure cannot replace the exception thrown
            // below.
            try {
                Map<String, Object> args = new HashMap<>(4, 1.0f);
                args.put("where", "PushFirebaseModuleService|initModule");
                args.put("what", "配置文件内容异常，firebase节点异常");
                IxriZaLogger.logFatal(null, args, "GoogleConfigError", "firebase推送配置异常");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的firebase内容是否正确！");
        }
    }
}

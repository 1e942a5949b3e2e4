/*
 * Hides each given view whose tag string is not among the modules listed in the SDK config. If the
 * views, the config or its module list is null, nothing changes. Views are only hidden here, never
 * made visible again.
 */
package com.ixriza.sdk.core.util;

import android.view.View;

import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.config.SDKConfigManager;

import java.util.List;

public class ViewUtil {

    public static void toggleViews(View... views) {
        if (views == null) {
            return;
        }

        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        if (sdkConfig == null || sdkConfig.modules == null) {
            return;
        }

        List<String> modules = sdkConfig.modules;
        for (View view : views) {
            if (!modules.contains(view.getTag().toString())) {
                view.setVisibility(View.GONE);
            }
        }
    }

}

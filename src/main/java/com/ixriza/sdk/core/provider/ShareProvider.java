package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.ShareProviderService;

/**
 * Each call looks up the share service afresh. When it is absent, nothing is shared and the
 * callback is not called.
 */
public class ShareProvider {

    public static void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        ShareProviderService shareService = ARouterUtil.navigation(ShareProviderService.class);
        if (shareService != null) {
            shareService.share(activity, platform, shareInfo, callback);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareProviderService shareService = ARouterUtil.navigation(ShareProviderService.class);
        if (shareService != null) {
            shareService.onActivityResult(requestCode, resultCode, data);
        }
    }
}

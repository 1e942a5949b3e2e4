package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.service.provider.RouterPathConstants;
import com.ixriza.sdk.service.provider.ShareProviderService;

/**
 * The share module's actions for the other modules, over the platforms ShareManager holds.
 */
@Route(path = RouterPathConstants.Share.ACTION)
public class ShareProviderServiceImpl implements ShareProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        ShareManager.getInstance().share(activity, platform, shareInfo, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * The share module's actions (implementation: RouterPathConstants.Share.ACTION).
 */
public interface ShareProviderService extends IProvider {

    void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

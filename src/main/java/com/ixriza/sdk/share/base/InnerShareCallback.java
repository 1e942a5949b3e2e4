/*
 * Share callback with an extra finish event that carries the platform name and the shared info.
 */
package com.ixriza.sdk.share.base;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

public interface InnerShareCallback extends ShareCallback {

    void onShareFinish(String platform, ShareInfo shareInfo);

}

package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * ShareManager keys its map by getPlatform(), so each implementation needs its own distinct
 * platform string or it replaces another.
 */
public interface ShareInterface {
    /**
     * Get platform.
     */
    String getPlatform();

    /**
     * Share to third platform.
     */
    void share(Activity activity, ShareInfo shareInfo);

    /**
     * Share photo to third platform.
     */
    void sharePhoto(Activity activity, ShareInfo shareInfo);

    /**
     * do detail share action.
     */
    void onShare(Activity activity);

    /**
     * Set share callback.
     */
    void setShareCallback(ShareCallback callback);

    /**
     * Get ViewModel to display.
     * @return {@link ShareViewModel}
     */
    ShareViewModel getViewModel();

    /**
     * Detect whether the third platform is available.
     */
    boolean checkIsAvailable(Activity activity);

    /**
     * Deliver activity result to the third platform.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * release instance.
     */
    void release();
}

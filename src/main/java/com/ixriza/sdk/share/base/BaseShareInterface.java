/*
 * Base for platform share handlers. It keeps the pending ShareInfo, the caller's callback and a
 * view model for display. share() checks availability and its inputs, stores the info and hands
 * off to the subclass's onShare. The success, failure and cancel triggers notify the callback and
 * then release, clearing both the callback and the info. A second outcome after release therefore
 * reaches no one.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

public abstract class BaseShareInterface implements ShareInterface {
    private static final String TAG = "BaseShareInterface";

    protected ShareInfo mShareInfo;
    protected ShareViewModel mViewModel;
    protected ShareCallback mCallback;

    /**
     * init runs inside this constructor, before any subclass field initializers or constructor
     * body. Overrides may only use state that is already set up at that point.
     */
    protected BaseShareInterface() {
        init();
    }

    @Override
    public void setShareCallback(ShareCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Notifies first, then releases, so the callback is dropped once the share reaches a final
     * outcome.
     */
    protected void triggerOnShareSuccess() {
        if (mCallback != null) {
            mCallback.onShareSuccess();
        }
        release();
    }

    protected void triggerOnShareFailure() {
        if (mCallback != null) {
            mCallback.onShareFailed();
        }
        release();
    }

    protected void triggerOnShareCancel() {
        if (mCallback != null) {
            mCallback.onShareCancel();
        }
        release();
    }

    /**
     * Fires only for callbacks that implement InnerShareCallback, and it does not release. It can
     * therefore be followed by one of the final triggers.
     */
    protected void triggerOnShareFinish() {
        if (mCallback == null || !(mCallback instanceof InnerShareCallback)) {
            return;
        }
        ((InnerShareCallback) mCallback).onShareFinish(getPlatform(), mShareInfo);
    }

    protected void onUnInstalled(Activity activity) {
        // Without a view model or a positive name resource there is no name for the message. The
        // method returns without a toast and without releasing.
        if (mViewModel == null || mViewModel.getNameResId() <= 0) {
            return;
        }
        ToastUtil.showToastShort(activity,
                activity.getString(R.string.sdk_share_not_install_message)
                        .replace("${1}", activity.getString(mViewModel.getNameResId())));
        release();
    }

    @Override
    public void share(Activity activity, ShareInfo shareInfo) {
        // Availability is checked before the null check, so an unavailable platform only gets the
        // not-installed toast, never a failure callback.
        if (!checkIsAvailable(activity)) {
            onUnInstalled(activity);
            return;
        }

        if (activity == null || shareInfo == null) {
            triggerOnShareFailure();
            return;
        }
        mShareInfo = shareInfo;
        // Only exceptions thrown synchronously by onShare become a failure here. Errors raised
        // later in asynchronous work must call the triggers themselves.
        try {
            onShare(activity);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            triggerOnShareFailure();
        }
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo shareInfo) {

    }

    @Override
    public ShareViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        mCallback = null;
        mShareInfo = null;
    }

    protected void init() {

    }

}

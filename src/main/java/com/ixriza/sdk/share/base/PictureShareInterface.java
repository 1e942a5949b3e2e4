/*
 * Picture share base that downloads or saves an image to disk, then hands the file name to the
 * subclass's onPictureShare. Once storage permission is granted, it tries the content image URL
 * first, then the social share URL, then a bundled drawable. mMode records which source is in
 * flight, and ShareObserver uses it to choose the next fallback. A cancellable progress dialog
 * shows while the work runs, and release tears down the dialog, the subscription and the mode.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public abstract class PictureShareInterface extends BaseShareInterface {
    /**
     * Downloaded pictures are written under the SDK base directory in a "share" folder with a
     * fixed file name.
     */
    private static String SAVE_DIR = IxriZaCore.BASE_DIR + "share";
    private static String SHARE_PICTURE_NAME = "sharePic";

    public enum ShareMode {
        CONTENT,
        SETTINGS,
        DEFAULT
    }

    private Disposable mSubscription;
    private SimpleProgressDialog mDialog;
    /**
     * A null mode means no share is running. After release, an error therefore only dismisses the
     * dialog.
     */
    private ShareMode mMode;

    protected ShareMode getShareMode() {
        return mMode;
    }

    @Override
    public void onShare(final Activity activity) {
        IxriZaPermission.requestSharePhotoPermission(IxriZaCore.getApplicationContext(), new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                // The content stage is set before branching. An empty image URL skips straight to
                // the settings stage, which overwrites the mode.
                mMode = ShareMode.CONTENT;
                String imageUrl = mShareInfo.getImageUrl();
                if (StringUtil.isEmpty(imageUrl)) {
                    shareSetting(activity);
                } else {
                    sharePicture(activity, imageUrl);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermission) {

            }
        });

    }

    private void showDialog(Activity activity) {
        // During a fallback the dialog is usually still showing, so it is reused instead of being
        // stacked.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        mDialog = new SimpleProgressDialog(activity);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog disposes the current download or save, so onNext never
                // hands a file to the subclass.
                if (mSubscription != null && !mSubscription.isDisposed()) {
                    mSubscription.dispose();
                }
            }
        });
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
    }

    private void sharePicture(Activity activity, String url) {
        // Each stage replaces mSubscription, so cancel and release always act on the latest
        // download.
        mSubscription = SharePictureHelper.downloadPicture(activity, url, SAVE_DIR, SHARE_PICTURE_NAME).subscribeWith(new ShareObserver(activity));
    }

    private void sharePicture(Activity activity, int resId) {
        mSubscription = SharePictureHelper.savePicture(activity, resId).subscribeWith(new ShareObserver(activity));
    }

    private void shareSetting(Activity activity) {
        mMode = ShareMode.SETTINGS;
        String socialShareUrl = SocialProvider.getSocialShareUrl();
        // Example: with no content URL and an empty social share URL, the mode goes CONTENT,
        // SETTINGS, DEFAULT without any download, and the bundled drawable is saved.
        if (StringUtil.isEmpty(socialShareUrl)) {
            shareDefault(activity);
        } else {
            sharePicture(activity, socialShareUrl);
        }
    }

    private void shareDefault(Activity activity) {
        mMode = ShareMode.DEFAULT;
        sharePicture(activity, R.drawable.omt_sdk_share_default);
    }

    // Falls back from content picture to settings picture to the default picture on error
    private class ShareObserver extends DisposableObserver {
        private Activity activity;

        private ShareObserver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            super.onStart();
            showDialog(this.activity);
        }

        @Override
        public void onComplete() {
            dismissDialog();
        }

        @Override
        public void onError(Throwable e) {
            // Example: the content URL download fails, so the settings stage starts. If that also
            // errors, the default drawable is tried. An error in the DEFAULT stage shows the
            // failure toast and stops.
            if (mMode == null) {
                dismissDialog();
            } else if (mMode == ShareMode.CONTENT) {
                shareSetting(this.activity);
            } else if (mMode == ShareMode.SETTINGS) {
                shareDefault(this.activity);
            } else {
                ToastUtil.showToastShort(this.activity, R.string.sdk_share_failure_message);
                dismissDialog();
            }
        }

        @Override
        public void onNext(Object value) {
            // The value is cast to String, so both helper streams must emit the saved file's name
            // as a String.
            notifyPictureShare((String) value);
        }

        public void notifyPictureShare(String fileName) {
            onPictureShare(this.activity, fileName);
        }
    }

    @Override
    public void release() {
        super.release();
        // super.release runs first and clears the callback and info. The dialog is then dismissed
        // and dropped so the next share creates a fresh one.
        dismissDialog();
        mDialog = null;
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        mSubscription = null;
        mMode = null;
    }

    protected abstract void onPictureShare(Activity activity, String fileName);

}

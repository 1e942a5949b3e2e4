package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.component.util.AppUtil;

import java.io.File;

/**
 * A picture share handed to the platform's app (ACTION_SEND with the picture and the text). The
 * app's answer decides the outcome: RESULT_OK a success, anything else a cancel.
 */
public abstract class IntentPictureShareInterface extends PictureShareInterface {

    /**
     * The app that receives the share.
     */
    protected abstract String getPackageName();

    /**
     * The request code of the share, distinct for each platform: ShareManager hands every
     * activity result to every platform.
     */
    protected abstract int getRequestCode();

    /**
     * Whether the app takes text with the picture.
     */
    protected boolean acceptsText() {
        return true;
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return activity != null && AppUtil.isPackageInstalled(activity, getPackageName());
    }

    @Override
    protected void onPictureShare(Activity activity, String fileName) {
        Uri picture = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(fileName));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getPackageName());
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, picture);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String text = shareText();
        if (acceptsText() && !TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        triggerOnShareFinish();
        activity.startActivityForResult(intent, getRequestCode());
    }

    /**
     * The content and the link, one per line.
     */
    private String shareText() {
        if (mShareInfo == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(mShareInfo.getContent())) {
            text.append(mShareInfo.getContent());
        }
        if (!TextUtils.isEmpty(mShareInfo.getUrl())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(mShareInfo.getUrl());
        }
        return text.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode() || mCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            triggerOnShareSuccess();
        } else {
            triggerOnShareCancel();
        }
    }
}

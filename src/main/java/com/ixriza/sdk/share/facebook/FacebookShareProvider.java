package com.ixriza.sdk.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.share.base.PictureShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Shares the picture through the Facebook SDK's share dialog, which needs the Facebook app for a
 * photo and the SDK set up by the Facebook modules (the app id). Its answer comes back through
 * the activity result.
 */
public class FacebookShareProvider extends PictureShareInterface {

    private CallbackManager mCallbackManager;

    public static ShareInterface create() {
        return new FacebookShareProvider();
    }

    @Override
    protected void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_name_facebook);
    }

    @Override
    public String getPlatform() {
        return "facebook";
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return FacebookSdk.isInitialized() && ShareDialog.canShow(SharePhotoContent.class);
    }

    @Override
    protected void onPictureShare(Activity activity, String fileName) {
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(fileName)).build())
                .build();
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                triggerOnShareSuccess();
            }

            @Override
            public void onCancel() {
                triggerOnShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                IxriZaLogger.logError(error);
                triggerOnShareFailure();
            }
        });
        triggerOnShareFinish();
        dialog.show(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        mCallbackManager = null;
    }
}

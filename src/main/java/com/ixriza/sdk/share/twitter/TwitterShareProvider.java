package com.ixriza.sdk.share.twitter;

import com.ixriza.sdk.share.base.IntentPictureShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Shares the picture with the text and link through the Twitter app.
 */
public class TwitterShareProvider extends IntentPictureShareInterface {
    static final int REQUEST_CODE = 0x5302;

    public static ShareInterface create() {
        return new TwitterShareProvider();
    }

    @Override
    protected void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_name_twitter);
    }

    @Override
    public String getPlatform() {
        return "twitter";
    }

    @Override
    protected String getPackageName() {
        return "com.twitter.android";
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }
}

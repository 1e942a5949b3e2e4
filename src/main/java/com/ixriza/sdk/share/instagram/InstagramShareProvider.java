package com.ixriza.sdk.share.instagram;

import com.ixriza.sdk.share.base.IntentPictureShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Shares the picture through Instagram, which takes no text with it.
 */
public class InstagramShareProvider extends IntentPictureShareInterface {
    static final int REQUEST_CODE = 0x5307;

    public static ShareInterface create() {
        return new InstagramShareProvider();
    }

    @Override
    protected void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_name_instagram);
    }

    @Override
    public String getPlatform() {
        return "instagram";
    }

    @Override
    protected String getPackageName() {
        return "com.instagram.android";
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected boolean acceptsText() {
        return false;
    }
}

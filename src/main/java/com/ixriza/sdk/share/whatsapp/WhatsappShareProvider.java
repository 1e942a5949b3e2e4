package com.ixriza.sdk.share.whatsapp;

import com.ixriza.sdk.share.base.IntentPictureShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Shares the picture with the text and link through WhatsApp.
 */
public class WhatsappShareProvider extends IntentPictureShareInterface {
    static final int REQUEST_CODE = 0x5303;

    public static ShareInterface create() {
        return new WhatsappShareProvider();
    }

    @Override
    protected void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_name_whatsapp);
    }

    @Override
    public String getPlatform() {
        return "whatsapp";
    }

    @Override
    protected String getPackageName() {
        return "com.whatsapp";
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }
}

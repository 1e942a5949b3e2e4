/*
 * Exposes third-party login to other modules as an ARouter provider at this route: init keeps the
 * context, which openThirdPartyLoginActivity later hands to ActivityNavigator, so init must run
 * first.
 */
package com.ixriza.sdk.entry;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.entry.activity.ActivityNavigator;
import com.ixriza.sdk.service.provider.EntryProviderService;

@Route(path = "/omt_sdk_entry/action")
public class EntryProviderServiceImpl implements EntryProviderService {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void openThirdPartyLoginActivity(boolean isCreateOtherAccount) {
        ActivityNavigator.startThirdPartyLogin(context, isCreateOtherAccount);
    }
}

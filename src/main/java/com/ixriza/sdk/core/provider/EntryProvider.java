package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.EntryProviderService;

/**
 * Opens the entry module's screens; does nothing when that module is not registered.
 */
public class EntryProvider {

    public static void openThirdPartyLoginActivity(boolean isCreateOtherAccount) {
        EntryProviderService entryService = ARouterUtil.navigation(EntryProviderService.class);
        if (entryService != null) {
            entryService.openThirdPartyLoginActivity(isCreateOtherAccount);
        }
    }
}

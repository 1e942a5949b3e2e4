package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Hands the store's install-referrer broadcast to the receivers of the report modules (e.g. the
 * attribution partner's), each registered on the application context.
 */
public class SdkInstallReferralReceiverManager {

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private SdkInstallReferralReceiverManager() {
    }

    public static SdkInstallReferralReceiverManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerBroadcastReceiver(BroadcastReceiver receiver) {
        IxriZaCore.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_INSTALL_REFERRER));
    }

    private static class InstanceHolder {
        private static final SdkInstallReferralReceiverManager INSTANCE = new SdkInstallReferralReceiverManager();
    }
}

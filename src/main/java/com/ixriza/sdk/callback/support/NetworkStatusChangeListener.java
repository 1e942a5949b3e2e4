package com.ixriza.sdk.callback.support;

/**
 * Hears the game when the device's network status changes (IxriZaSupport
 * .registerNetworkStatusChangeListener). The status values are also what
 * IxriZaSupport.getNetworkStatus returns, which gives -1 when it fails.
 */
public interface NetworkStatusChangeListener {

    /**
     * No connection
     */
    int NETWORK_STATUS_NONE = 0;

    /**
     * Wi-Fi
     */
    int NETWORK_STATUS_WIFI = 1;

    /**
     * Mobile data
     */
    int NETWORK_STATUS_MOBILE = 2;

    /**
     * Connected through another kind of network (Ethernet, Bluetooth, ...)
     */
    int NETWORK_STATUS_OTHER = 3;

    /**
     * Called on the main thread, once for each change of the status.
     *
     * @param status one of the NETWORK_STATUS_* values
     */
    void onNetworkStatusChanged(int status);
}

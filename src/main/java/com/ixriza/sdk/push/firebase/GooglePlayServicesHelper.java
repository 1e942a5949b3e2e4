/*
 * Wraps GoogleApiAvailability checks made against the application context. Each method catches any
 * Throwable, logs it and falls back instead of propagating it.
 */
package com.ixriza.sdk.push.firebase;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * @see GoogleApiAvailability
 */
class GooglePlayServicesHelper {
    /**
     * Request code given to the error dialog; the resolution result comes back to the activity's
     * onActivityResult with this value.
     */
    static final int RESOLUTION_REQUEST_CODE = 10000;

    /**
     * True only for ConnectionResult.SUCCESS; any other status, or an exception, gives false.
     */
    static boolean isGooglePlayAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext()) == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }

    /**
     * Shows the error dialog only when services are unavailable and the status is one the user can
     * resolve; otherwise it does nothing.
     */
    static void showResolutionDialog(Activity activity) {
        try {
            final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int status = apiAvailability.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (status != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(status)) {
                final Dialog dialog = apiAvailability.getErrorDialog(activity, status, RESOLUTION_REQUEST_CODE);
                dialog.show();
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Returns true only when services are available. Any other status returns false, after showing
     * the dialog if the user can resolve it; an exception also returns false.
     */
    static boolean checkAndShowResolution(Activity activity) {
        try {
            final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int status = apiAvailability.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (status != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(status)) {
                    final Dialog dialog = apiAvailability.getErrorDialog(activity, status, RESOLUTION_REQUEST_CODE);
                    dialog.show();
                }
                return false;
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
            return false;
        }
        return true;
    }

}

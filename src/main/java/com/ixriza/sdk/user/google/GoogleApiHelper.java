/*
 * Checks whether Google Play services can be used, always against the application context from
 * IxriZaCore and never against the passed activity. Each method catches every Throwable and logs
 * it, so callers get false or no dialog instead of an exception. checkGooglePlayServices also
 * stores the client version in the shared static clientVersion, which UserGoogleModuleService's
 * handler proxy reads when reporting errors.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

class GoogleApiHelper {

    /**
     * Request code passed to getErrorDialog; the activity receives it in its result callback after
     * the user acts on the dialog.
     */
    static final int ERROR_DIALOG_REQUEST_CODE = 10000;
    /**
     * Stays -1 until checkGooglePlayServices has run.
     */
    static int clientVersion = -1;

    static boolean isGooglePlayAvailable() {
        boolean available = false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            // Any status other than SUCCESS counts as unavailable, including ones the user could
            // resolve.
            available = (resultCode == ConnectionResult.SUCCESS);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return available;
    }

    static void showErrorDialog(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            Context context = IxriZaCore.getApplicationContext();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                // A dialog appears only for errors the user can act on; other failures end here
                // without one.
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    Dialog errorDialog = googleApiAvailability.getErrorDialog(
                            activity, resultCode, GoogleApiHelper.ERROR_DIALOG_REQUEST_CODE);
                    errorDialog.show();
                }
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    static boolean checkGooglePlayServices(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            Context context = IxriZaCore.getApplicationContext();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            // Read before the status test so it is stored on both paths and can appear in the log
            // message below.
            clientVersion = googleApiAvailability.getClientVersion(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    // With a null activity the dialog is skipped, but the failure is still logged
                    // and false returned.
                    if (activity != null) {
                        Dialog errorDialog = googleApiAvailability.getErrorDialog(
                                activity, resultCode, GoogleApiHelper.ERROR_DIALOG_REQUEST_CODE);
                        errorDialog.show();
                    }
                }
                String msg = "google service unavailable, version:" + clientVersion;
                IxriZaLogger.logError(new Throwable(msg));
                return false;
            } else {
                return true;
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return false;
    }
}

package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;

/**
 * Shows one SimpleProgressDialog at a time over an activity, e.g. while a request runs.
 */
public class SimpleProgressDialogHelper {

    private SimpleProgressDialog dialog;

    /**
     * Does nothing when the activity is missing or finishing, or the dialog is already showing.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new SimpleProgressDialog(activity);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

/*
 * Gives API subclasses one progress-dialog slot. showDialog creates and shows a helper for a
 * non-null activity, and hideDialog dismisses it and clears the field.
 */
package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

public abstract class BaseApi {

    private SimpleProgressDialogHelper mSimpleProgressHelper;

    protected void hideDialog() {
        if(mSimpleProgressHelper != null){
            try {
                mSimpleProgressHelper.dismiss();
            } catch (Exception e){
            }
            // The field is cleared even when dismiss throws, so a second hideDialog does nothing.
            mSimpleProgressHelper = null;
        }
    }

    protected void showDialog(Activity activity) {
        if(activity != null) {
            // Replaces any helper already held without dismissing it first.
            mSimpleProgressHelper = new SimpleProgressDialogHelper();
            try {
                mSimpleProgressHelper.show(activity);
            } catch (Exception e){
            }
        }
    }

}

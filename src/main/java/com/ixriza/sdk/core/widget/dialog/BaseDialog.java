package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * An untitled dialog over an activity, whose content is the layout of getContentViewResId. The
 * content view is set in onCreateDialog, so subclasses call super first and then find their views.
 */
public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        onCreateDialog(savedInstanceState);
    }

    protected abstract int getContentViewResId();

    protected void onCreateDialog(Bundle savedInstanceState) {
        setContentView(getContentViewResId());
    }
}

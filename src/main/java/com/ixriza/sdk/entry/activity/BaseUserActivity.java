package com.ixriza.sdk.entry.activity;

import android.view.ViewGroup;

import com.ixriza.sdk.core.widget.activity.BaseSDKActivity;
import com.ixriza.sdk.entry.R;

/**
 * Base of the account screens (user centre, account type choice, third-party login): the SDK's
 * header-and-content shell.
 */
public abstract class BaseUserActivity extends BaseSDKActivity {

    /**
     * For screens shown as a floating panel: the window takes the screen's width, less the dialog
     * padding on each side, and the height of its content.
     */
    protected void setActivityDialogPadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.omt_sdk_entry_dialog_padding);
        getWindow().getDecorView().setPadding(padding, padding, padding, padding);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

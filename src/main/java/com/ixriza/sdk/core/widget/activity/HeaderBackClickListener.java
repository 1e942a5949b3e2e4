/*
 * Forwards header back-button clicks to the owning activity's handleHeaderViewBackBtnClick, so
 * subclasses can override what back does.
 */
package com.ixriza.sdk.core.widget.activity;

import android.view.View;

class HeaderBackClickListener implements View.OnClickListener {
    final BaseSDKActivity activity;

    HeaderBackClickListener(BaseSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleHeaderViewBackBtnClick();
    }
}

/*
 * Click handler for the account screen's FAQ icon; it opens a single FAQ entry, chosen by a fixed
 * identifier, over the activity.
 */
package com.ixriza.sdk.entry.activity;

import android.view.View;

import com.ixriza.sdk.entry.OneMTFAQ;

class FaqClickListener implements View.OnClickListener {
    final UserCenterActivity activity;
    
    FaqClickListener(UserCenterActivity activity) {
        this.activity = activity;      
    }

    @Override
    public void onClick(View v) {
        OneMTFAQ.showSingleFAQ(activity, "101011");
    }
}

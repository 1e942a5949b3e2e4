package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The submit button of the account dialogs. Between {@link #start()} and {@link #stop()} a request
 * is under way: the button is disabled, so a second tap sends nothing.
 */
public class SendButton extends Button {

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setEnabled(false);
    }

    public void stop() {
        setEnabled(true);
    }
}

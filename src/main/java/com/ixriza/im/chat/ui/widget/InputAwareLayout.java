package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout of the chat input, beside which a panel (emoji, extras) shows in place of the soft
 * keyboard; such a panel is an InputView.
 */
public class InputAwareLayout extends LinearLayout {

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A panel shown at the keyboard's height in place of the keyboard.
     */
    public interface InputView {
        void show(int height, boolean animated);

        void hide(boolean animated);

        boolean isShowing();
    }
}

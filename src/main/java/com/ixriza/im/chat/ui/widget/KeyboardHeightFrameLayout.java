/*
 * A panel that an InputAwareLayout drives as one of its input views. It is sized to a given height
 * when shown and collapsed when hidden. show sets the layout height and makes both the panel and
 * its first child visible, while hide only sets the panel to GONE and leaves the child's
 * visibility as it was.
 */
package com.ixriza.im.chat.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KeyboardHeightFrameLayout extends FrameLayout implements InputAwareLayout.InputView {
    public KeyboardHeightFrameLayout(@NonNull Context context) {
        super(context);
    }

    public KeyboardHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public KeyboardHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void hide(boolean animated) {
        // The animated flag is not used, so hiding takes effect at once.
        setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void show(int contentHeight, boolean animated) {
        // The view must already have layout params, from its parent or from inflation. It also
        // needs at least one child, because getChildAt(0) is dereferenced.
        getLayoutParams().height = contentHeight;
        getChildAt(0).setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}

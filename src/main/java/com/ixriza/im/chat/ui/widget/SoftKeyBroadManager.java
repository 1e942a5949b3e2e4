package com.ixriza.im.chat.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the landscape input area above the soft keyboard: on each layout it measures how much of
 * the window the keyboard covers and pads the input area's bottom by that much; views attached
 * with attachView are moved up by the same height.
 */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View inputArea;
    private final List<View> attachedViews = new ArrayList<>();
    private int keyboardHeight;

    public SoftKeyBroadManager(View inputArea) {
        this.inputArea = inputArea;
        inputArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void attachView(View view) {
        if (!attachedViews.contains(view)) {
            attachedViews.add(view);
            view.setTranslationY(-keyboardHeight);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        inputArea.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(inputArea.getRootView().getHeight() - visible.bottom, 0);
        if (height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        inputArea.setPadding(inputArea.getPaddingLeft(), inputArea.getPaddingTop(), inputArea.getPaddingRight(), height);
        for (View view : attachedViews) {
            view.setTranslationY(-height);
        }
    }
}

package com.ixriza.sdk.component.util.notch.model;

import android.graphics.Rect;

/**
 * Whether the screen has a notch (display cutout), and the safe insets: how far content must stay
 * from each edge, in pixels, to clear it.
 */
public class InnerNotchProperty {
    private final boolean notchScreen;
    private final Rect safeInsetRect;

    public InnerNotchProperty(boolean notchScreen, Rect safeInsetRect) {
        this.notchScreen = notchScreen;
        this.safeInsetRect = safeInsetRect;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }

    /**
     * left, top, right and bottom are the safe insets of those edges; all 0 without a notch.
     */
    public Rect getSafeInsetRect() {
        return safeInsetRect;
    }
}

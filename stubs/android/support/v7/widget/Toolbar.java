package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the old support library's Toolbar (appcompat-v7, not on Maven Central), which
 * uCrop's crop screen inflates from its layout: the platform's own Toolbar, whose members
 * (setTitleTextColor, setNavigationIcon, ...) are the ones uCrop calls.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

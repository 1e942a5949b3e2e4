package com.lqr.emoji;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Stand-in for the LQREmotionKit emoji library (not served here): shows a text with its emoji
 * codes in a text view. The kit's emoji images are not here, so the codes stay as written; the
 * text is set, and an edit field gets the cursor at its end.
 */
public class MoonUtils {

    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        if (!(textView instanceof TextView)) {
            return;
        }
        String text = value == null ? "" : value;
        ((TextView) textView).setText(text);
        if (textView instanceof EditText) {
            ((EditText) textView).setSelection(text.length());
        }
    }
}

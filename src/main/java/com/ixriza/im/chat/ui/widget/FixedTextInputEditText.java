/*
 * A TextInputEditText whose getHint, on Meizu devices below API 28, reads TextView's private mHint
 * field by reflection. If the reflection throws, or on any other device or API level, it returns
 * the parent class's getHint.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class FixedTextInputEditText extends TextInputEditText {
    public FixedTextInputEditText(Context context) {
        super(context);
    }

    public FixedTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //hook 反射读取hint
    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        // Reads the mHint field declared on TextView itself, skipping any getHint override in
        // between; throws if the field is absent or cannot be accessed.
        Field field;
        CharSequence charSequence;
        field = TextView.class.getDeclaredField("mHint");
        field.setAccessible(true);
        charSequence = (CharSequence) field.get(this);
        return charSequence;
    }

    @Override
    public CharSequence getHint() {

        // The manufacturer is matched as an upper-cased substring, so any capitalisation of the
        // name counts.
        if (Build.MANUFACTURER.toUpperCase().contains("MEIZU")) {
            if (Build.VERSION.SDK_INT < 28){//魅族 9.0 以下直接读取 TextView 的 hint
                try {
                    return getSuperHintHack();
                } catch (Exception e) {
                    // Any reflection failure falls back to the normal hint lookup.
                    return super.getHint();
                }
            }
        }
       // Every other device and API level uses the parent class's hint.
       return super.getHint();

    }
}

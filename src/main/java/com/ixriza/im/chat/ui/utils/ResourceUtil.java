package com.ixriza.im.chat.ui.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Resources of the application, also looked up by name (a name the app does not define gives 0).
 */
public class ResourceUtil {

    private static Resources getResources() {
        return IxriZaCore.getApplicationContext().getResources();
    }

    public static int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, UIUtils.getPackageName());
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static float getDimen(int id) {
        return getResources().getDimension(id);
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * The float dimen item of that name (e.g. {@code <item name="x" type="dimen" format="float">0.6</item>}),
     * or -1 when the app has none.
     */
    public static float getFloat(String name) {
        int id = getIdentifier(name, "dimen");
        if (id == 0) {
            return -1;
        }
        TypedValue value = new TypedValue();
        getResources().getValue(id, value, true);
        if (value.type != TypedValue.TYPE_FLOAT) {
            return -1;
        }
        return value.getFloat();
    }
}

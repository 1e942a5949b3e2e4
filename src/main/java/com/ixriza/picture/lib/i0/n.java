package com.ixriza.picture.lib.i0;

import android.os.Build;

public final class n {

    private n() {
    }

    /** Whether the device runs Android 10 (Q) or later, where media is read through content Uris. */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

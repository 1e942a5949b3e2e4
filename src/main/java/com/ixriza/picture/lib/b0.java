package com.ixriza.picture.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The picture selector's entry: a(activity).b(chooseMode) gives the selection to set up, whose
 * last call opens the selector screen over that activity.
 */
public final class b0 {

    private final WeakReference<Activity> activity;

    private b0(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static b0 a(Activity activity) {
        return new b0(activity);
    }

    /** A selection of the given kind (MediaTypeConfig). */
    public PictureSelectionModel b(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode);
    }

    Activity getActivity() {
        return activity.get();
    }
}

package com.ixriza.picture.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The picture selector's entry: create(activity).openGallery(chooseMode) gives the selection to set up, whose
 * last call opens the selector screen over that activity.
 */
public final class PictureSelectorEntry {

    private final WeakReference<Activity> activity;

    private PictureSelectorEntry(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static PictureSelectorEntry create(Activity activity) {
        return new PictureSelectorEntry(activity);
    }

    /** A selection of the given kind (MediaTypeConfig). */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode);
    }

    Activity getActivity() {
        return activity.get();
    }
}

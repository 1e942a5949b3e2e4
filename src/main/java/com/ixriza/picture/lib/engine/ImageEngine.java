package com.ixriza.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ixriza.picture.lib.listener.ImageCompleteCallback;
import com.ixriza.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Loads the pictures the selector shows; the host app supplies it (an image loading library).
 */
public interface ImageEngine {

    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);

    /** A picture in full, in longImageView when it is a long one, telling the callback. */
    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                   SubsamplingScaleImageView longImageView, ImageCompleteCallback callback);

    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                   SubsamplingScaleImageView longImageView);

    void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);

    void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);

    /** A cell of the selector's grid. */
    void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);
}

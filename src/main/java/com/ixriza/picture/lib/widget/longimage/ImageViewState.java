package com.ixriza.picture.lib.widget.longimage;

import android.graphics.PointF;

/**
 * Where a SubsamplingScaleImageView starts: the scale (0 or less: the minimum), the picture point
 * at the view's centre (null: the picture's centre) and the rotation in degrees (0, 90, 180, 270).
 */
public class ImageViewState {

    private final float scale;
    private final PointF center;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }

    float getScale() {
        return scale;
    }

    PointF getCenter() {
        return center;
    }

    int getOrientation() {
        return orientation;
    }
}

package com.ixriza.picture.lib.widget.longimage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture, typically a long one, that the user can drag and zoom: by pinching, by a
 * double tap (to the double-tap scale and back) and, with quick scale, by a double tap and drag.
 * The picture never gets smaller than the minimum scale type allows, and is kept covering the
 * view where it is larger than the view.
 */
public class SubsamplingScaleImageView extends View {

    /** The whole picture fits in the view. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** The picture fills the view in both directions. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    private Bitmap bitmap;
    private ImageViewState state;
    private float scale;
    /** The picture point (in the rotated picture) at the view's centre. */
    private final PointF center = new PointF();
    private int orientation;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int doubleTapZoomDuration = 500;
    private float doubleTapZoomScale = 1f;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) {
                    return false;
                }
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!panEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                center.offset(distanceX / scale, distanceY / scale);
                keepCovering();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomEnabled || bitmap == null) {
                    return false;
                }
                float target = scale < doubleTapZoomScale ? doubleTapZoomScale : minScale();
                ValueAnimator animator = ValueAnimator.ofFloat(scale, target);
                animator.setDuration(doubleTapZoomDuration);
                animator.addUpdateListener(animation -> setScale((Float) animation.getAnimatedValue()));
                animator.start();
                return true;
            }
        });
    }

    public void setQuickScaleEnabled(boolean enabled) {
        scaleDetector.setQuickScaleEnabled(enabled);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    /** In milliseconds. */
    public void setDoubleTapZoomDuration(int duration) {
        doubleTapZoomDuration = duration;
    }

    /** SCALE_TYPE_CENTER_INSIDE or SCALE_TYPE_CENTER_CROP. */
    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        if (bitmap != null) {
            setScale(scale);
        }
    }

    /**
     * A double tap zooms to the scale at which the picture shows at this many dots per inch of
     * the screen.
     */
    public void setDoubleTapZoomDpi(int dpi) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        doubleTapZoomScale = ((metrics.xdpi + metrics.ydpi) / 2) / Math.max(1, dpi);
    }

    public void setImage(ImageSource source, ImageViewState state) {
        bitmap = source.getBitmap();
        this.state = state;
        orientation = state == null ? 0 : ((state.getOrientation() % 360) + 360) % 360;
        if (getWidth() > 0 && getHeight() > 0) {
            applyState();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            applyState();
        }
    }

    private void applyState() {
        scale = 0;
        if (state != null && state.getCenter() != null) {
            center.set(state.getCenter());
        } else {
            center.set(pictureWidth() / 2f, pictureHeight() / 2f);
        }
        setScale(state == null ? 0 : state.getScale());
        state = null;
    }

    private int pictureWidth() {
        return orientation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
    }

    private int pictureHeight() {
        return orientation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
    }

    private float minScale() {
        float x = getWidth() / (float) pictureWidth();
        float y = getHeight() / (float) pictureHeight();
        return minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(x, y) : Math.min(x, y);
    }

    private void setScale(float newScale) {
        float min = minScale();
        scale = Math.max(min, Math.min(newScale, Math.max(min, doubleTapZoomScale) * 2));
        keepCovering();
        invalidate();
    }

    /** Keeps the picture over the whole view along each side where it is larger than the view. */
    private void keepCovering() {
        center.x = clamp(center.x, pictureWidth(), getWidth());
        center.y = clamp(center.y, pictureHeight(), getHeight());
    }

    private float clamp(float centre, int pictureSize, int viewSize) {
        float half = viewSize / 2f / scale;
        if (pictureSize <= 2 * half) {
            return pictureSize / 2f;
        }
        return Math.max(half, Math.min(centre, pictureSize - half));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || scale <= 0) {
            return;
        }
        matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate((pictureWidth() - bitmap.getWidth()) / 2f, (pictureHeight() - bitmap.getHeight()) / 2f);
        matrix.postTranslate(-center.x, -center.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}

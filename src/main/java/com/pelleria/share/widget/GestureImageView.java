package com.pelleria.share.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image at a scale around a centre point: two fingers zoom, one pans,
 * and a double tap switches between the fitted size and twice that. The scale stays between the
 * size that fits the view and MAX_ZOOM times it, and the image is never panned past its edges.
 */
public class GestureImageView extends ImageView {
    static final float MAX_ZOOM = 4f;

    private float scale = 1f;
    private float fitScale = 1f;
    private float centerX;
    private float centerY;
    private boolean doubleTapEnabled;
    private boolean twoFingerTouchEnabled;
    private boolean touchEnabled;
    private GestureImageViewListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the last event, so it multiplies the current
                // scale; zoomTo clamps the result.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (listener != null) {
                    listener.onTouched(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!touchEnabled) {
                    return false;
                }
                // distanceX and distanceY are last minus current position, so subtracting moves
                // the image with the finger.
                setPosition(centerX - distanceX, centerY - distanceY);
                redraw();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled) {
                    return false;
                }
                // Any zoom above the fit goes back to it, and at the fit it doubles: fitScale 0.5
                // gives 1.0.
                zoomTo(scale > fitScale ? fitScale : fitScale * 2);
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.listener = listener;
    }

    public void setEnableDoubleTap(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setEnableTwoFingerTouch(boolean enabled) {
        twoFingerTouchEnabled = enabled;
    }

    public void setEnableTouch(boolean enabled) {
        touchEnabled = enabled;
    }

    public float getScale() {
        return scale;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Moves the image's centre to (x, y) in view coordinates, kept where no edge of an image
     * larger than the view comes inside it; a side that fits stays centred.
     */
    public void setPosition(float x, float y) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // A 1000 px wide image at scale 0.5 is 500 px, so in a 400 px view centerX stays within
        // 150..250.
        centerX = clamp(x, getWidth(), d.getIntrinsicWidth() * scale);
        centerY = clamp(y, getHeight(), d.getIntrinsicHeight() * scale);
        if (listener != null) {
            listener.onPositionChanged(centerX, centerY);
        }
    }

    private static float clamp(float center, int viewSize, float imageSize) {
        // room is how far the centre may leave the view's middle. A room of 0 pins an image that
        // fits.
        float room = Math.max(0f, imageSize - viewSize) / 2f;
        return Math.max(viewSize / 2f - room, Math.min(viewSize / 2f + room, center));
    }

    /**
     * True when the image can't be panned further left or right, so a swipe may go to the pager.
     */
    public boolean isAtEdge() {
        Drawable d = getDrawable();
        float room = d == null ? 0f : Math.max(0f, d.getIntrinsicWidth() * scale - getWidth()) / 2f;
        return Math.abs(centerX - getWidth() / 2f) >= room;
    }

    public void redraw() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Scaling before translating keeps the offset in view pixels, placing the scaled image's
        // middle at the centre point.
        matrix.setScale(scale, scale);
        matrix.postTranslate(centerX - d.getIntrinsicWidth() * scale / 2f, centerY - d.getIntrinsicHeight() * scale / 2f);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /**
     * Back to the whole image fitted in the view and centred.
     */
    public void resetScale() {
        Drawable d = getDrawable();
        // Before layout, or without an intrinsic size, no fit can be computed, so the old scale
        // stays.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits both sides: an 800x400 image in a 400x400 view gives 0.5.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        scale = fitScale;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        redraw();
    }

    /**
     * Fills the view's height, as a wallpaper fills the screen, centred.
     */
    public void fitToScreen() {
        resetScale();
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicHeight() > 0) {
            // The height ratio is never below fitScale, but a very wide image may need more than
            // MAX_ZOOM times it and is capped.
            zoomTo((float) getHeight() / d.getIntrinsicHeight());
        }
    }

    private void zoomTo(float newScale) {
        scale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, newScale));
        // Re-clamps the centre, since a smaller scale leaves less room to pan.
        setPosition(centerX, centerY);
        redraw();
        if (listener != null) {
            listener.onScaleChanged(scale);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (twoFingerTouchEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

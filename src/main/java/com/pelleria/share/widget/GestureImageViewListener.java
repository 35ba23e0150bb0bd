package com.pelleria.share.widget;

/**
 * Told by GestureImageView when its scale or the image's centre changes, and where a touch began.
 */
public interface GestureImageViewListener {
    void onScaleChanged(float scale);

    void onTouched(float x, float y);

    /**
     * x and y are the image's centre in view coordinates, after clamping.
     */
    void onPositionChanged(float x, float y);
}

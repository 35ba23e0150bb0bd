/*
 * Checks GestureImageView's double-tap zoom and its pan limits by feeding motion events to a bare
 * view, with no activity. A 200 × 100 bitmap in a 100 × 100 view makes the width overflow once
 * zoomed, while the height still fits.
 */
package com.pelleria.share.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureImageViewTest {

    /**
     * One tap is a down and then an up 10 ms later at the same point. Two taps 100 ms apart form a
     * double tap.
     */
    private static void tap(GestureImageView view, long downTime) {
        view.onTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(downTime, downTime + 10, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void doubleTapZoomsBetweenTheFittedSizeAndTwiceItAndPanningStopsAtTheEdges() {
        GestureImageView view = new GestureImageView(RuntimeEnvironment.getApplication(), null);
        view.setEnableDoubleTap(true);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Laying out at 100 × 100 gives the view a size to fit the image to.
        view.layout(0, 0, 100, 100);
        // A 200 x 100 image fits a 100 x 100 view at half its size, centred.
        assertEquals(0.5f, view.getScale(), 0.001f);
        assertTrue(view.isAtEdge());

        long now = SystemClock.uptimeMillis();
        tap(view, now);
        tap(view, now + 100);
        // A double tap doubles the fitted scale from 0.5 to 1. The 200-pixel width then overflows
        // the 100-pixel view, so the image is no longer at an edge.
        assertEquals(1f, view.getScale(), 0.001f);
        assertFalse(view.isAtEdge());

        // Panning stops at the image's edge, and its height, which fits, stays centred.
        view.setPosition(1000, 500);
        assertTrue(view.isAtEdge());
        // At scale 1 the image is 100 high, the same as the view, so its centre stays at 50.
        assertEquals(50f, view.getCenterY(), 0.001f);

        // Taps a second later start a new double tap, which zooms back to the fitted 0.5.
        tap(view, now + 1000);
        tap(view, now + 1100);
        assertEquals(0.5f, view.getScale(), 0.001f);
    }
}

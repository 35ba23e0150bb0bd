/*
 * Records the time and position of each press. On release, the gesture counts as a tap when it
 * lasted under 500 ms and moved less than the touch slop on both axes.
 */
package com.pelleria.share.ui.imagepreview;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelleria.share.log.Logger;

// A short tap on the preview cover leaves the launcher preview mode.
class PreviewTouchListener implements View.OnTouchListener {
    final ImagePreviewActivity activity;
    Point downPoint;
    long downTime;

    PreviewTouchListener(ImagePreviewActivity activity) {
        this.activity = activity;
        this.downPoint = new Point();
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downTime = System.currentTimeMillis();
            this.downPoint.x = (int) event.getX();
            this.downPoint.y = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long diff = System.currentTimeMillis() - this.downTime;
            int x = (int) Math.abs(event.getX() - ((float) this.downPoint.x));
            int y = (int) Math.abs(event.getY() - ((float) this.downPoint.y));
            // Example: with a slop of 16 px, a 200 ms touch that moves 10 px across and 3 px down
            // is a tap. A move of 20 px on either axis is not.
            int touchSlop = ViewConfiguration.get(this.activity).getScaledTouchSlop();
            Logger.debug("ImagePreviewActivity", "diff:" + diff + " x:" + x + " y:" + y + " touchslop:" + touchSlop);
            if (diff < 500 && x < touchSlop && y < touchSlop) {
                this.activity.setLauncherPreviewMode(false);
            }
        }
        // Every event is also passed to the pager, so swipes on the cover still turn pages.
        // Returning the pager's result leaves the cover's own handling to events the pager does
        // not consume.
        return this.activity.viewPager.onTouchEvent(event);
    }
}

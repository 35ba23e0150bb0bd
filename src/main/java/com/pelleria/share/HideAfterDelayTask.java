/*
 * Delayed task posted by SlidingOverlay.hideAfter that marks the overlay hidden, starts its
 * slide-out and then calls its hide listener if one is set.
 */
package com.pelleria.share;

class HideAfterDelayTask
    implements Runnable
{
    final SlidingOverlay overlay;

    HideAfterDelayTask(SlidingOverlay slidingoverlay)
    {
        overlay = slidingoverlay;
    }

    @Override
    public void run()
    {
        overlay.visible = false;
        overlay.slideOut();
        if(overlay.listener != null)
            overlay.listener.execute();
    }
}

/*
 * Listener on SlidingOverlay's slide-out animation that removes the dimmed background and the
 * content from the container once the animation ends, so the next show adds them again.
 */
package com.pelleria.share;

import android.view.animation.Animation;

class SlideOutListener
    implements Animation.AnimationListener
{
    final SlidingOverlay overlay;

    SlideOutListener(SlidingOverlay slidingoverlay)
    {
        overlay = slidingoverlay;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        overlay.container.removeView(overlay.background);
        overlay.container.removeView(overlay.content);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}

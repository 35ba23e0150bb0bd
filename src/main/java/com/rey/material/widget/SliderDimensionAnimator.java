package com.rey.material.widget;

import android.os.SystemClock;

/**
 * Runnable that animates the thumb radius to a whole-number target over
 * transformAnimationDuration, re-posting about every 16 ms.
 */
class SliderDimensionAnimator implements Runnable
{
    final Slider slider;
    
    boolean running;
    long startTime;
    float startValue;
    int targetValue;
    
    SliderDimensionAnimator(Slider slider)
    {
        this.slider = slider;
        running = false;
    }
    
    public void captureStart()
    {
        startTime = SystemClock.uptimeMillis();
        startValue = slider.thumbCurrentRadius;
    }
    
    public boolean animateTo(int targetValue)
    {
        boolean toStart = false;
        
        // Returns false with no change when the radius already equals the target.
        if (slider.thumbCurrentRadius != targetValue)
        {
            this.targetValue = targetValue;
            
            // With no handler, the radius is set directly instead of animated.
            if (slider.getHandler() != null)
            {
                captureStart();
                
                running = true;
                slider.getHandler().postAtTime(this, SystemClock.uptimeMillis() + 16L);
                slider.invalidate();
                toStart = true;
            }
            else
            {
                slider.thumbCurrentRadius = this.targetValue;
                slider.invalidate();
            }
        }
        
        return toStart;
    }
    
    /**
     * Jumps to the target and drops any pending frame, so it is also safe as a cancel.
     */
    public void stop()
    {
        running = false;
        slider.thumbCurrentRadius = targetValue;
        if (slider.getHandler() != null)
            slider.getHandler().removeCallbacks(this);
        slider.invalidate();
    }

    @Override
    public void run()
    {
        float progress = Math.min(1, (float)(SystemClock.uptimeMillis() - startTime) / slider.transformAnimationDuration);
        float interpolatedProgress = slider.interpolator.getInterpolation(progress);
        
        slider.thumbCurrentRadius = interpolatedProgress * (targetValue - startValue) + startValue;
        
        // stop() clears running, which ends the re-post loop below.
        if (progress == 1)
            stop();
        
        // If the handler is lost mid-animation, the radius snaps to the target.
        if (running)
            if (slider.getHandler() != null)
                slider.getHandler().postAtTime(this, SystemClock.uptimeMillis() + 16L);
            else
                stop();
        
        slider.invalidate();
    }
}

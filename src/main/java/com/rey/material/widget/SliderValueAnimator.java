package com.rey.material.widget;

import android.os.SystemClock;

/**
 * Runnable that moves the slider thumb toward a target value. It re-posts itself about every 16 ms
 * until progress reaches 1, then calls finish().
 */
class SliderValueAnimator implements Runnable
{
    final Slider slider;
    
    boolean running;
    long startTime;
    float startValue;
    float startFillPercent;
    float startRadius;
    float targetValue;
    float targetFillPercent;
    int duration;
    
    SliderValueAnimator(Slider slider)
    {
        this.slider = slider;
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }
    
    public boolean animateTo(float value)
    {
        boolean toStart = false;
        
        // When the thumb is already at the value, nothing changes and false is returned.
        if (slider.thumbPosition != value)
        {
            targetValue = value;
            
            // With no handler to post to, the thumb jumps straight to the value without animating.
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
                slider.thumbPosition = value;
                slider.invalidate();
            }
        }
        
        return toStart;
    }
    
    public float getTargetValue()
    {
        return targetValue;
    }
    
    public void captureStart()
    {
        startTime = SystemClock.uptimeMillis();
        startValue = slider.thumbPosition;
        startFillPercent = slider.thumbFillPercent;
        startRadius = slider.thumbCurrentRadius;
        // Fill goes to 1 for any nonzero target and to 0 only for exactly 0.
        targetFillPercent = targetValue != 0? 1 : 0;
        // Discrete mode when not dragging has three phases: travel, pause, grow. Example:
        // transform 100 ms and travel 200 ms give 400 ms in total.
        duration = slider.discreteMode && !slider.dragging? slider.transformAnimationDuration * 2 + slider.travelAnimationDuration : slider.travelAnimationDuration;
    }
    
    public void finish()
    {
        running = false;
        // The thumb ends hidden (radius 0) while dragging in discrete mode, and at full radius
        // otherwise.
        slider.thumbCurrentRadius = slider.discreteMode && slider.dragging? 0: slider.thumbRadius;
        slider.thumbFillPercent = targetFillPercent;
        slider.thumbPosition = targetValue;
        if (slider.getHandler() != null)
            slider.getHandler().removeCallbacks(this);
        slider.invalidate();
    }

    @Override
    public void run()
    {
        // Progress is clamped to 1 so that the progress == 1 check below can finish the animation.
        float progress = Math.min(1, (float)(SystemClock.uptimeMillis() - startTime) / duration);
        float interpolatedProgress = slider.interpolator.getInterpolation(progress);
        
        if (slider.discreteMode)
        {
            if (slider.dragging)
            {
                slider.thumbPosition = interpolatedProgress * (targetValue - startValue) + startValue;
                slider.thumbFillPercent = interpolatedProgress * (targetFillPercent - startFillPercent) + startFillPercent;
            }
            else
            {
                // The thumb shrinks while travelling and grows back after the pause.
                float minAnimationTime = (float)slider.travelAnimationDuration / duration;
                // With travel 200 ms and transform 100 ms over 400 ms, travel covers progress 0 to
                // 0.5. The thumb pauses from 0.5 to 0.75 and grows back from 0.75 to 1.
                float maxAnimationTime = (float)(slider.travelAnimationDuration + slider.transformAnimationDuration) / duration;
                
                if (progress < minAnimationTime)
                {
                    float innerProgress = slider.interpolator.getInterpolation(progress / minAnimationTime);
                    slider.thumbCurrentRadius = (1 - innerProgress) * startRadius;
                    slider.thumbPosition = innerProgress * (targetValue - startValue) + startValue;
                    slider.thumbFillPercent = innerProgress * (targetFillPercent - startFillPercent) + startFillPercent;
                }
                else if (progress > maxAnimationTime)
                {
                    float innerProgress = (progress - maxAnimationTime) / (1 - maxAnimationTime);
                    slider.thumbCurrentRadius = slider.thumbRadius * innerProgress;
                }
            }
        }
        else
        {
            slider.thumbPosition = interpolatedProgress * (targetValue - startValue) + startValue;
            slider.thumbFillPercent = interpolatedProgress * (targetFillPercent - startFillPercent) + startFillPercent;

            // The radius swells to radius + expansion over the first 20% and shrinks back over the
            // last 20%. At 0.9 it is radius + 0.5 × expansion. Math.max keeps an already larger
            // radius from dropping.
            if (progress < 0.2)
                slider.thumbCurrentRadius = Math.max(slider.thumbRadius + slider.thumbRadiusExpansion * progress * 5, slider.thumbCurrentRadius);
            else if (progress >= 0.8)
                slider.thumbCurrentRadius = slider.thumbRadius + slider.thumbRadiusExpansion * (5 - progress * 5);
        }
        
        // finish() clears running, so the frame is not posted again.
        if (progress == 1)
            finish();
        
        if (running)
        {
            // If the handler is lost mid-animation, the thumb snaps to its end state.
            if (slider.getHandler() != null)
                slider.getHandler().postAtTime(this, SystemClock.uptimeMillis() + 16L);
            else
                finish();
        }
        
        slider.invalidate();
    }
}

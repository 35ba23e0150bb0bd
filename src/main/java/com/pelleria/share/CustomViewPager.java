/*
 * ViewPager that treats Slider and Switch widgets as horizontally scrollable, so a drag on them is
 * not taken as a page swipe.
 */
package com.pelleria.share;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

public class CustomViewPager extends ViewPager
{
    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Lets sliders and switches keep horizontal drags instead of paging.
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // ViewPager calls this with checkV true for the child views under the touch point;
        // returning true makes it leave the drag to that child.
        return super.canScroll(v, checkV, dx, x, y) || (checkV && isSliderOrSwitch(v));
    }

    protected boolean isSliderOrSwitch(View v)
    {
        return (v instanceof Slider) || (v instanceof Switch);
    }
}

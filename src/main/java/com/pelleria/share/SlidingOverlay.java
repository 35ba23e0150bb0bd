/*
 * Slides subclass content up over a dimmed background inside a given container, and later slides
 * it out. show adds the background, creates the content once through createContent and runs the
 * slide-in. hideAfter posts HideAfterDelayTask, which clears visible, runs slideOut and calls the
 * hide listener; SlideOutListener then removes both views when the animation ends. Views and
 * animations are created lazily and reused on later shows.
 */
package com.pelleria.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelleria.share.log.OnHideListener;
import com.pelleria.share.log.UiUtils;

public abstract class SlidingOverlay
{    
    protected ViewGroup container;
    protected Context context;
    
    protected View content;
    protected View background;
    
    protected Animation slideInAnimation;
    protected Animation slideOutAnimation;
    
    /**
     * Set true by show and false only by HideAfterDelayTask, so a second show before the hide task
     * runs returns false.
     */
    protected boolean visible;
    
    OnHideListener listener;

    public SlidingOverlay(Context context, ViewGroup container)
    {
        this.context = context;
        this.container = container;
    }

    public abstract View createContent(Context context, ViewGroup viewgroup);

    private void slideIn()
    {
        // Content is added to the container on each show and removed by SlideOutListener when the
        // slide-out ends; a show during the slide-out finds it still there and replaces the
        // slide-out, so it stays.
        if(content.getParent() == null)
            container.addView(content);
        if(slideInAnimation == null)
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
        else
            (slideInAnimation).reset();
        content.startAnimation(slideInAnimation);
    }

    final void slideOut()
    {
        if(slideOutAnimation == null)
        {
            // The end listener is attached only on first load; the reused animation keeps it
            // across resets.
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_bottom);
            (slideOutAnimation).setAnimationListener(new SlideOutListener(this));
        }
        else
            (slideOutAnimation).reset();
        content.startAnimation(slideOutAnimation);
    }

    public void setListener(OnHideListener hidelistener)
    {
        listener = hidelistener;
    }

    // Adds a dimmed background and slides the content in; false if already shown.
    public boolean show()
    {
        if(visible)
        {
            return false;
        }
        else
        {
            if(background == null)
            {
                background = new View(context);
                background.setBackgroundColor(-1342177280);
            }
            if(background.getParent() == null)
                container.addView(background);
            if(content == null)
                content = createContent(context, container);
            slideIn();
            visible = true;
            return true;
        }
    }

    /**
     * i is the delay in milliseconds. Returns false without posting when the overlay is not shown;
     * each call while visible posts its own task.
     */
    public boolean hideAfter(int i)
    {
        if(visible)
        {
            UiUtils.postDelayed(new HideAfterDelayTask(this), i);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isVisible()
    {
        return visible;
    }
}

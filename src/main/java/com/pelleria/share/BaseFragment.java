package com.pelleria.share;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFragment extends Fragment
{    
    /**
     * Created on the thread that constructs the fragment, so posted tasks run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    
    protected boolean stopped = false;

    private ViewGroup contentContainer;

    View progressView;

    View retryButton;

    public BaseFragment()
    {        
    }

    public abstract View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle);

    // Wraps the subclass content in a layout with a progress indicator and a retry button.
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View rootView = layoutinflater.inflate(R.layout.base_fragment, viewgroup, false);
        contentContainer = (ViewGroup)rootView;
        FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.base_fragment_content);
        // The subclass content goes inside the frame and is added only if it is not null.
        View contentView = createContentView(layoutinflater, frame, bundle);
        progressView = rootView.findViewById(R.id.base_fragment_progress);
        retryButton = rootView.findViewById(R.id.btnRetry);
        // The retry button starts hidden (8 is View.GONE) until showRetryButton is called.
        retryButton.setVisibility(8);
        if(contentView != null)
            frame.addView(contentView);
        return rootView;
    }

    public void showProgress()
    {
        // progressView is set only in onCreateView, so calling this before then throws.
        progressView.setVisibility(0);
    }

    public void showRetryButton(View.OnClickListener onclicklistener)
    {
        // Shown after a 500 ms delay; the RetryClickListener hides the button again once it is
        // clicked.
        postDelayed(new ShowRetryTask(this, onclicklistener), 500L);
    }    

    public void postDelayed(Runnable runnable, long l)
    {
        handler.postDelayed(runnable, l);
    }

    public void hideProgress()
    {
        // Skipped if the view was never created; otherwise hidden after 500 ms.
        if(progressView != null)
            postDelayed(new HideProgressTask(this), 500L);
    }

    @Override
    public void onStop()
    {
        // Sets the flag before the superclass runs.
        stopped = true;
        super.onStop();
    }
}

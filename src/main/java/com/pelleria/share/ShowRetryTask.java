/*
 * Delayed task from BaseFragment.showRetryButton that makes the retry button visible (0) and
 * clickable and attaches a RetryClickListener wrapping the given listener, which may be null.
 */
package com.pelleria.share;

import android.view.View;

class ShowRetryTask
    implements Runnable
{
    final BaseFragment fragment;
    final View.OnClickListener listener;

    ShowRetryTask(BaseFragment basefragment, View.OnClickListener onclicklistener)
    {
        fragment = basefragment;
        listener = onclicklistener;
    }

    @Override
    public void run()
    {
        fragment.retryButton.setVisibility(0);
        fragment.retryButton.setClickable(true);
        fragment.retryButton.setOnClickListener(new RetryClickListener(this));
    }
}

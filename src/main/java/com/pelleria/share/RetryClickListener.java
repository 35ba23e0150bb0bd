/*
 * Retry click handler installed by ShowRetryTask. It clears its own listener and hides and
 * disables the button before calling the caller's listener, so one tap runs the retry once.
 */
package com.pelleria.share;

import android.view.View;

class RetryClickListener
    implements View.OnClickListener
{
    final ShowRetryTask parent;

    RetryClickListener(ShowRetryTask showretrytask)
    {
        parent = showretrytask;
    }

    @Override
    public void onClick(View view)
    {
        parent.fragment.retryButton.setOnClickListener(null);
        parent.fragment.retryButton.setClickable(false);
        parent.fragment.retryButton.setVisibility(8);
        if(parent.listener != null)
            parent.listener.onClick(view);
    }
}

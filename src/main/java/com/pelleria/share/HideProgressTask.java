/*
 * Delayed task from BaseFragment.hideProgress that sets the fragment's progress view to GONE (8).
 */
package com.pelleria.share;

class HideProgressTask
    implements Runnable
{
    final BaseFragment fragment;

    HideProgressTask(BaseFragment basefragment)
    {
        fragment = basefragment;
    }

    @Override
    public void run()
    {
        fragment.progressView.setVisibility(8);
    }
}

/*
 * Calls the owner's load-more callback when the user stops scrolling with the last item visible.
 * onScrolled records the last visible adapter position for the current layout manager. Once the
 * scroll settles, onScrollStateChanged compares that stored position with the item count. Both
 * methods do nothing while load more is disabled.
 */
package com.pelleria.share.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * Starts at 0 and keeps the value from the latest onScrolled until the next one.
     */
    private int lastVisiblePosition;
    private int[] lastPositions;
    final LoadMoreRecyclerView owner;
    
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (this.owner.isLoadMoreEnabled()) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                this.lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
            }
            else if (layoutManager instanceof GridLayoutManager) {
                this.lastVisiblePosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
            }
            else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Allocated on first use with one slot per span, then reused.
                if (this.lastPositions == null) {
                    this.lastPositions = new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()];
                }
                ((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(this.lastPositions);
                // A staggered grid reports one last position per span, and the largest of them is
                // used.
                this.lastVisiblePosition = this.findMaxPosition(this.lastPositions);
            }
        }
    }
    
    public final int findMaxPosition(final int[] array) {
        // Needs a non-empty array. For {7, 9, 8} it returns 9.
        int max = array[0];
        int i = 0;
        final int length = array.length;
        while (i < length) {
            final int position = array[i];
            if (position > max) {
                max = position;
            }
            ++i;
        }
        return max;
    }
    
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (this.owner.isLoadMoreEnabled()) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            final int childCount = layoutManager.getChildCount();
            final int itemCount = layoutManager.getItemCount();
            // State 0 is RecyclerView.SCROLL_STATE_IDLE. With 21 items, a last visible position of
            // 20 triggers loading and 19 does not. The childCount check stops an empty list from
            // triggering, since there itemCount - 1 is -1.
            if (childCount > 0 && newState == 0 && this.lastVisiblePosition >= itemCount - 1 && this.owner.getStatus() != LoadMoreStatus.END && this.owner.getStatus() != LoadMoreStatus.LOADING) {
                final kotlin.jvm.functions.Function0 onLoadMoreListener = this.owner.getOnLoadMoreListener();
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.invoke();
                }
            }
        }
    }
    
    LoadMoreScrollListener(final LoadMoreRecyclerView owner) {
        this.owner = owner;
    }
}

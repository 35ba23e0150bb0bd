/*
 * Gives the last adapter position, the load-more item, fullSpanSize while load more is enabled,
 * and every other position defaultSpanSize.
 */
package com.pelleria.share.widget;

import android.support.v7.widget.GridLayoutManager;

public final class LoadMoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    final LoadMoreRecyclerView owner;
    final int fullSpanSize;
    final int defaultSpanSize;
    
    @Override
    public int getSpanSize(final int position) {
        // the trailing load-more item spans the whole row
        return this.owner.isLoadMoreEnabled() && position == LoadMoreRecyclerView.adapterOf(this.owner).getItemCount() - 1 ? this.fullSpanSize : this.defaultSpanSize;
    }
    
    LoadMoreSpanSizeLookup(final LoadMoreRecyclerView owner, final int fullSpanSize, final int defaultSpanSize) {
        this.owner = owner;
        this.fullSpanSize = fullSpanSize;
        this.defaultSpanSize = defaultSpanSize;
    }
}

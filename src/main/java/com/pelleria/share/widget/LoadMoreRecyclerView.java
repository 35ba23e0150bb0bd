/*
 * A RecyclerView that wraps any adapter it is given in a LoadMoreAdapter, so a trailing load-more
 * item can show status text. A LoadMoreScrollListener, registered in the constructor, calls
 * onLoadMoreListener when scrolling stops at the end. setStatus maps each LoadMoreStatus to the
 * text that item shows. With a GridLayoutManager, a LoadMoreSpanSizeLookup makes that item span a
 * full row. The scroll listener skips the callback while the status is LOADING or END, so the
 * status must move off those values for loading to trigger again.
 */
package com.pelleria.share.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pelleria.share.R;

public final class LoadMoreRecyclerView extends RecyclerView
{
    private final LoadMoreAdapter loadMoreAdapter;
    /**
     * These start empty and are replaced by string resources in the constructor.
     */
    private String loadingText = "";
    private String loadingEndText = "";
    private String loadingFailedText = "";
    private LoadMoreStatus status = LoadMoreStatus.NOTHING;
    
    /**
     * Kotlin no-argument function, invoked by the scroll listener.
     */
    private kotlin.jvm.functions.Function0 onLoadMoreListener;
    
    private final RecyclerView.OnScrollListener scrollListener;
    
    public final boolean isLoadMoreEnabled() {
        return this.loadMoreAdapter.isLoadMoreEnabled();
    }
    
    public final void setLoadMoreEnable(final boolean loadMoreEnable) {
        this.loadMoreAdapter.setLoadMoreEnabled(loadMoreEnable);
    }
    
    public final void setOnLoadMoreListener(final kotlin.jvm.functions.Function0 onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    
    public final String getLoadingText() {
        return this.loadingText;
    }
    
    /**
     * Changing a text does not update the item already shown; the new text appears on the next
     * setStatus.
     */
    public final void setLoadingText(final String loadingText) {
        this.loadingText = loadingText;
    }
    
    public final String getLoadingEndText() {
        return this.loadingEndText;
    }
    
    public final void setLoadingEndText(final String loadingEndText) {
        this.loadingEndText = loadingEndText;
    }
    
    public final String getLoadingFailedText() {
        return this.loadingFailedText;
    }
    
    public final void setLoadingFailedText(final String loadingFailedText) {
        this.loadingFailedText = loadingFailedText;
    }
    
    @Override
    public void setLayoutManager(final LayoutManager layout) {
        super.setLayoutManager(layout);
        // The span count is read once, here. The lookup gives the load-more item the full count
        // and every other item 1.
        if (layout instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager)layout).getSpanCount();
            ((GridLayoutManager)layout).setSpanSizeLookup((GridLayoutManager.SpanSizeLookup)new LoadMoreSpanSizeLookup(this, spanCount, 1));
        }
    }
    
    @Override
    public void setAdapter(final Adapter adapter) {
        // The adapter passed in is wrapped, so RecyclerView holds the LoadMoreAdapter rather than
        // the caller's adapter.
        this.loadMoreAdapter.setWrappedAdapter(adapter);
        super.setAdapter((Adapter)this.loadMoreAdapter);
    }
    
    public final kotlin.jvm.functions.Function0 getOnLoadMoreListener() {
        return this.onLoadMoreListener;
    }
    
    public final RecyclerView.OnScrollListener getScrollListener() {
        return this.scrollListener;
    }
    
    public final LoadMoreStatus getStatus() {
        return this.status;
    }
    
    public final void setStatus(final LoadMoreStatus value) {
        this.status = value;
        // NOTHING clears the load-more text; each other status shows its configured string.
        if (value == LoadMoreStatus.NOTHING) {
            this.loadMoreAdapter.setLoadMoreText("");
        } else if (value == LoadMoreStatus.LOADING) {
            this.loadMoreAdapter.setLoadMoreText(this.loadingText);
        } else if (value == LoadMoreStatus.END) {
            this.loadMoreAdapter.setLoadMoreText(this.loadingEndText);
        } else if (value == LoadMoreStatus.FAILED) {
            this.loadMoreAdapter.setLoadMoreText(this.loadingFailedText);
        }
    }
    
    public LoadMoreRecyclerView(final Context context, final AttributeSet set) {
        super(context, set);
        this.loadMoreAdapter = new LoadMoreAdapter();
        this.scrollListener = new LoadMoreScrollListener(this);
        this.setOnScrollListener(this.scrollListener);
        final String string = context.getString(R.string.load_more_loading);
        this.loadingText = string;
        final String string2 = context.getString(R.string.load_more_end);
        this.loadingEndText = string2;
        final String string3 = context.getString(R.string.load_more_failed);
        this.loadingFailedText = string3;
    }
    
    /**
     * Lets LoadMoreSpanSizeLookup reach the private wrapping adapter.
     */
    public static final LoadMoreAdapter adapterOf(final LoadMoreRecyclerView loadMoreRecyclerView) {
        return loadMoreRecyclerView.loadMoreAdapter;
    }
}

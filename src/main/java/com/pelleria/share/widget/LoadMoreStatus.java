package com.pelleria.share.widget;

/**
 * The load-more footer's state; LoadMoreRecyclerView shows a text for each but NOTHING.
 */
public enum LoadMoreStatus {
    /**
     * A new state needs its own text in LoadMoreRecyclerView too.
     */
    NOTHING, LOADING, END, FAILED
}

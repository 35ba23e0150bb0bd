/*
 * Paging state for list requests: manualPos is the start offset and limit the page size. equals,
 * hashCode and toString cover all four fields in the style of a Kotlin data class. The mask
 * constructor fills in default values for the flagged parameters.
 */
package com.pelleria.share.transfer.app;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LoadMoreContext {
    private int defaultPos;

    public final int getManualPos() {
        return this.manualPos;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private int manualPos;

    public final void setManualPos(int manualPos) {
        this.manualPos = manualPos;
    }

    public final int getLimit() {
       return this.limit;
    }

    private int limit;
    private boolean hasMore;

    public final boolean isHasMore() {
       return this.hasMore;
    }

    public String toString() {
        int defaultPos = this.defaultPos;
        int manualPos = this.manualPos;
        int limit = this.limit;
        boolean hasMore = this.hasMore;

        return "LoadMoreContext(default_pos=" + defaultPos + ", manual_pos=" + manualPos + ", limit=" + limit + ", hasMore=" + hasMore + ")";
    }

    public int hashCode() {
        // Combines the fields with the usual factor of 31, e.g. (0, 0, 15, true) gives
        // ((0*31+0)*31+15)*31+1 = 466.
        return ((this.defaultPos * 31 + this.manualPos) * 31 + this.limit) * 31 + (this.hasMore ? 1 : 0);
    }

    public boolean equals(Object o) {
        // Identical references skip the field comparison and return true at once.
        if (this != o) {
            if (!(o instanceof LoadMoreContext)) {
                return false;
            }

            LoadMoreContext other = (LoadMoreContext) o;

            if (!((other.defaultPos == this.defaultPos) && (other.manualPos == this.manualPos)
                    && (other.limit == this.limit)
                    && (other.hasMore == this.hasMore)
            )) {
                return false;
            }
        }

        return true;
    }

    public LoadMoreContext(int defaultPos, int manualPos, int limit, boolean hasMore) {
        this.defaultPos = defaultPos;
        this.manualPos = manualPos;
        this.limit = limit;
        this.hasMore = hasMore;
    }

    // mask 中置位的参数使用默认值
    public LoadMoreContext(int defaultPos, int manualPos, int limit, boolean hasMore, int mask, DefaultConstructorMarker marker) {
        this(
                ((mask & 1) != 0 ? 0 : defaultPos),
                ((mask & 2) != 0 ? 0 : manualPos),
                ((mask & 4) != 0 ? 15 : limit),
                ((mask & 8) != 0 ? true : hasMore));
    }

    public LoadMoreContext() {
        // Mask 15 sets all four bits, so this yields defaultPos 0, manualPos 0, limit 15 and
        // hasMore true, whatever the zero and false arguments are.
        this(0, 0, 0, false, 15, null);
    }
}

/*
 * Serializable page of the hot image list response. It holds the total, the next start position
 * and a more-pages flag, which the caller can copy into its paging state for the next request.
 */
package com.pelleria.share.transfer.app;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * One page of the hot image list response, including the paging state for the next request.
 */
public final class HotImagePage implements Serializable {

    private String  message = "";

    public final void setMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    private int total;
    private int nextStart;
    private boolean hasMore;
    /**
     * Has no initializer, so getApps returns null until setApps is called.
     */
    private HotImage[] apps;

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setApps(HotImage[] apps) {
        this.apps = apps;
    }

    public final boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Start position that the next page request should use.
     */
    public final int getNextStart() {
        return this.nextStart;
    }

    public final void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }

    public final HotImage[] getApps() {
        return this.apps;
    }
}

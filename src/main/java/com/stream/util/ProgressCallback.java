package com.stream.util;

/**
 * Asked by StreamUtils.copy after each write whether the copy may stop.
 */
public interface ProgressCallback
{
    /**
     * copied is the running count so far; returning true stops the copy.
     */
    boolean isDone(int copied, int total);
}

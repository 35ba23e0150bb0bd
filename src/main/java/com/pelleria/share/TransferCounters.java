package com.pelleria.share;

public class TransferCounters
{
    /**
     * Shared static counters; they are not reset or synchronized here.
     */
    public static int doneCount = 0;
    public static int failedCount = 0;
    public static float progressFraction = 0.0f;
    public static int totalCount = 0;

    public TransferCounters()
    {
    }
}

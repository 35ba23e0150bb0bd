/*
 * Static UI helpers: file size text from Android's Formatter, delayed posts to the main thread
 * through a Handler created on first use, and view or request ids from a wrapping atomic counter.
 */
package com.pelleria.share.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class UiUtils {

    /**
     * Created on the first postDelayed; resetHandler drops it so the next post creates a new one
     * bound to the main looper.
     */
    static Handler handler;

    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static String formatFileSize(Context context, long sizeInBytes) {
        return Formatter.formatFileSize(context, sizeInBytes);
    }

    public static void resetHandler() {
        handler = null;
    }

    public static void postDelayed(Runnable r, long delayMs) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(r, delayMs);
    }

    /**
     * Compare-and-set loop that reads the counter, computes the next value and retries if another
     * thread changed it in between, so no two callers get the same value within one cycle. Values
     * run from 1 to 0xFFFFFF: when the counter holds 0xFFFFFF that value is returned and the
     * counter wraps to 1, so 0 and negative ids never occur.
     */
    public static int nextRequestId() {
        for (; ; ) {
            final int r = nextId.get();
            int v = r + 1;
            if (v > 0xFFFFFF) {
                v = 1;
            }
            if (nextId.compareAndSet(r, v))
                return r;
        }
    }

    /**
     * View.generateViewId exists only from API 17, so older devices use the local counter instead.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17)
            return nextRequestId();
        return View.generateViewId();
    }
}

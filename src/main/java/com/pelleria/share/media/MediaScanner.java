/*
 * Base for the per-kind scanners: it holds the Context they query with, and TAG resolves to
 * MediaScanner for every subclass.
 */
package com.pelleria.share.media;

import android.content.Context;

import java.util.List;

public abstract class MediaScanner {

    protected static final String TAG = MediaScanner.class.getSimpleName();
    protected Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public abstract void startObserving();

    public abstract void stopObserving();

    public abstract List getItems();
}

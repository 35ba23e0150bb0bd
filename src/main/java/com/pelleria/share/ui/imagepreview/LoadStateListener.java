/*
 * Receives a page's integer load-state codes, as pushed by ImagePreviewFragment and SaveImageTask.
 */
package com.pelleria.share.ui.imagepreview;

public interface LoadStateListener {
    void onLoadStateChanged(int state);
}

/*
 * Host callbacks a page uses to block pager interception and check whether it is selected.
 */
package com.pelleria.share.ui.imagepreview;

public interface ImagePreviewListener {
    void setDisallowIntercept(boolean disallow);

    boolean isCurrentPosition(int position);
}

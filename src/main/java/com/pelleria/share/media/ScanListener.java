/*
 * Gets ScanManager's kind code (0 photo, 1 video, 2 audio) and the new list.
 */
package com.pelleria.share.media;

import java.util.List;

public interface ScanListener {
    void onItemsChanged(int type, List files);
}
